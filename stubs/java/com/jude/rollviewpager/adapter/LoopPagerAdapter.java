// Stand-in for RollViewPager's LoopPagerAdapter: pages repeat so the pager can scroll on endlessly.
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends StaticPagerAdapter {
    static final int LOOPS = 1000;

    /**
     * Ignores the pager, which the library's adapter keeps; RollPagerView recentres itself.
     */
    public LoopPagerAdapter(RollPagerView pager) {
    }

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real > 1 ? real * LOOPS : real;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }
}
