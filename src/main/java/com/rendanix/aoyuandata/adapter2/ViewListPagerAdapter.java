/*
 * Pages a prebuilt list of views. instantiateItem adds the view at a position to the pager and
 * returns that same view as the page key, isViewFromObject matches by identity, and destroyItem
 * removes it again. As a result, a view is attached only while its page is live. The list's size
 * is the page count.
 */
package com.rendanix.aoyuandata.adapter2;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public ViewListPagerAdapter(List<View> viewList) {
        // The caller's list replaces the empty default and is held as given, not copied.
        this.views = viewList;
    }

    /**
     * 判断给定的view是否就是instantiateItem返回的页面对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // object.
        return view == object;
    }

    /**
     * 查看当前总共有多少个view对象
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 从ViewPager中移除给定位置的页面
     *
     * @param viewpager
     *            当前的ViewPager
     * @param position
     *            移除的页面在列表中对应的位置
     * @param object
     *            需要移除的view
     */
    @Override
    public void destroyItem(View viewpager, int position, Object object) {
        ((ViewPager) viewpager).removeView(views.get(position));
    }

    /**
     * 设置页面所占比 默认全屏为1.f
     */
    @Override
    public float getPageWidth(int position) {
        // Keeps the default width, so each page takes the full pager width.
        return super.getPageWidth(position);
    }

    /**
     * 将给定位置的view添加到ViewPager中，并把该view作为页面对象返回
     *
     * @param viewpager
     *            当前的ViewPager
     * @param position
     *            当前需要显示的第几个view对象
     */
    @Override
    public Object instantiateItem(View viewpager, int position) {
        ((ViewPager) viewpager).addView(views.get(position));
        // The view doubles as the page key that isViewFromObject and destroyItem receive.
        return views.get(position);
    }

}
