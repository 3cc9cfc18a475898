/*
 * Builds five star ImageViews in the constructor. Each star's click calls setStar with its 1-based
 * position and notify on, and setStar clamps the count, redraws all stars and tells the listener.
 * A click only counts while the bar itself is clickable, so setClickable(false) makes the bar
 * read-only.
 */
package com.rendanix.aoyuandata.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of five stars; tapping a star sets the rating to its number while the bar is clickable.
 */
public class RatingBarView extends LinearLayout {

    public interface OnRatingListener {
        void onRating(Object object, int rating);
    }

    private static final int STARS = 5;
    private OnRatingListener listener;
    private int starCount;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClickable(true);
        for (int i = 0; i < STARS; i++) {
            // The value is copied into a final local so each click listener keeps its own number,
            // from 1 for the first star to 5 for the last.
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(android.R.drawable.star_big_off);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) setStar(rating, true);
                }
            });
            addView(star);
        }
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.listener = listener;
    }

    /** Lights the first count stars; notify tells the listener of the new rating. */
    public void setStar(int count, boolean notify) {
        // The count is clamped to 0..5: setStar(7, ...) lights all five and reports 5, and a
        // negative count clears every star.
        starCount = Math.max(0, Math.min(STARS, count));
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < starCount ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
        }
        // The listener receives this bar as the object, so one listener can serve several bars.
        if (notify && listener != null) listener.onRating(this, starCount);
    }

    public int getStarCount() {
        return starCount;
    }
}
