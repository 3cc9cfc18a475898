/*
 * A ScrollView that stretches a header view while the user drags the content downward, then
 * springs it back on release. overScrollBy grows the header's layout height during touch drags.
 * onTouchEvent starts animateRestore on ACTION_UP, and the animation returns the height to
 * originalHeight, which setParalaxView records on the next layout pass. setParalaxView must run
 * before any touch reaches the view, because both overrides read paralaxView. Scroll changes also
 * go to an optional listener with all four coordinates.
 */
package com.rendanix.aoyuandata.common.widget.scrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {


    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ViewGroup paralaxView;
    private int originalHeight;

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {


        // A negative deltaY during a touch drag means the finger moves down. Each such step adds
        // half the distance, so a deltaY of -40 grows the header by 20 pixels. The 1200 check runs
        // before the addition, so one step can pass it: 1190 becomes 1210.
        if (deltaY < 0 && isTouchEvent) {
            // Pulling the content down. Scale the header view.
            ViewGroup.LayoutParams lp = paralaxView.getLayoutParams();
            if (lp.height <= 1200) {  // LIMIT FOR PULLED DOWN VIEW
                lp.height += (Math.abs(deltaY) / 2);
                paralaxView.setLayoutParams(lp);
            }

        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                // Any height change left by dragging triggers the spring-back. The event still
                // goes on to ScrollView for normal scrolling and flinging.
                if (paralaxView.getLayoutParams().height != this.originalHeight) {
                    animateRestore();
                }

                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Animates the header height from its current value back to originalHeight over 300 ms. The
     * overshoot interpolator carries the height past the target before settling, so a stretched
     * header briefly dips below its original height. The cast requires the header to sit in a
     * LinearLayout.
     */
    private void animateRestore() {
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paralaxView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(lp.height, originalHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                lp.height = val;
                paralaxView.setLayoutParams(lp);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.start();
    }

    public void setParalaxView(ViewGroup view) {
        this.paralaxView = view;
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the header height once, from the first layout after the call; until then
                // originalHeight stays 0.
                originalHeight = paralaxView.getHeight();

                paralaxView.getMeasuredHeight();

                ViewTreeObserver obs = paralaxView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });


    }

    private OnScrollViewListener scrollViewListener = null;

    public interface OnScrollViewListener {
        void onScrolled(StickyScrollView stickyScrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(OnScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

}
