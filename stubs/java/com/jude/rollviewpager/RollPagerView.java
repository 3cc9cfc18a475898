// Stand-in for RollViewPager's RollPagerView: a ViewPager that turns its pages by itself, with an optional dot hint.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends RelativeLayout {
    private static final int PLAY_DELAY = 3000;
    private final ViewPager pager;
    private final GestureDetector tapDetector;
    private ColorPointHintView hintView;
    private OnItemClickListener itemClickListener;
    private final Runnable turnPage = new Runnable() {
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null || adapter.getCount() < 2) return;
            pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            postDelayed(this, PLAY_DELAY);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read here, unlike the library's view, which takes settings
     * such as play delay and hint mode from them; the delay here is fixed at PLAY_DELAY.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                if (hintView != null) hintView.setCurrent(realPosition());
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemClickListener != null && realCount() > 0) itemClickListener.onItemClick(realPosition());
                return false;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                dataChanged();
            }
        });
        dataChanged();
    }

    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) removeView(hintView);
        hintView = hint;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(hint, lp);
        dataChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void pause() {
        removeCallbacks(turnPage);
    }

    public void resume() {
        pause();
        if (realCount() > 1) postDelayed(turnPage, PLAY_DELAY);
    }

    private int realCount() {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof LoopPagerAdapter) return ((LoopPagerAdapter) adapter).getRealCount();
        return adapter == null ? 0 : adapter.getCount();
    }

    private int realPosition() {
        int count = realCount();
        return count == 0 ? 0 : pager.getCurrentItem() % count;
    }

    private void dataChanged() {
        int count = realCount();
        // A looping pager starts mid-way so it can be swiped both ways.
        if (pager.getAdapter() instanceof LoopPagerAdapter && count > 1 && pager.getCurrentItem() < count) {
            pager.setCurrentItem(pager.getAdapter().getCount() / 2, false);
        }
        if (hintView != null) {
            hintView.initView(count);
            hintView.setCurrent(realPosition());
        }
        resume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) pause();
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) resume();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }
}
