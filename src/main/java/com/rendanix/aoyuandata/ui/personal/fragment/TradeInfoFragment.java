/*
 * Shows two tabbed pages, trade details and logistics details, in a ViewPager driven by a
 * TabLayout under a title bar. initListener reuses the page fragments the child fragment manager
 * already holds after re-creation, or creates both fresh. It then sets up the pager adapter, the
 * tab titles from a string array and a custom view for each tab. The tab-selection callbacks
 * recolor these custom views, so each one must be a TextView.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.adapter2.TabMatchParentAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :交易物流信息
 */
public class TradeInfoFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ItemEventListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] titles;
    private ArrayList<String> dates = new ArrayList<>();
    /**
     * Index 0 holds the trade details page and index 1 the logistics page. This order sets each
     * page's position in the pager.
     */
    private ArrayList<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_trade, null);
    }

    @Override
    public void initListener(View view) {
        initTitleBar(view);
        tabLayout = (TabLayout) view.findViewById(R.id.tb_layout);
        viewPager = (ViewPager) view.findViewById(R.id.vp_page_layoyut);
        FragmentManager fm = getChildFragmentManager();
        fragments = new ArrayList<>();
        // Non-empty when the child manager already holds fragments, for example after this
        // fragment's state is restored.
        List<Fragment> fragmentList = fm.getFragments();
//        如果Fragment还在，则获取已在的fragment
        if (fragmentList != null && fragmentList.size() > 0) {
            // Finds each page by a tag built from the pager's view id and the page index. Restored
            // pages are then reused instead of duplicated.
            Fragment fragment1 = fm.findFragmentByTag("android:switcher:" + R.id.vp_page_layoyut + ":" + 0);
            Fragment fragment2 = fm.findFragmentByTag("android:switcher:" + R.id.vp_page_layoyut + ":" + 1);
            fragments.add(fragment1);
            fragments.add(fragment2);
        } else {
            fragments.add(TradeDetailsFragment.newInstance(0));
            fragments.add(LogisticsDetailFragment.newInstance(1));
        }

        titles = getResources().getStringArray(R.array.Trade_logistics);
        TabMatchParentAdapter adapter = new TabMatchParentAdapter(getContext(), fm, fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives each tab an equal share of the width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED); // 适应tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Replaces the default tab content with the adapter's view; onTabSelected and
            // onTabUnselected later cast it to TextView.
            View tabView = adapter.createTabView(i);
            tab.setCustomView(tabView);
        }
        tabLayout.addOnTabSelectedListener(this);
        // The listener is added after setupWithViewPager has already selected tab 0. The first tab
        // is therefore styled by calling the callback directly.
        onTabSelected(tabLayout.getTabAt(0));
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {

    }

    @Override
    public void onItemEvent(int action, int position, View subView, Object data) {

    }

    private void initTitleBar(View view) {
        HeaderLayout title_bar = (HeaderLayout) view.findViewById(R.id.title_bar);
        title_bar.setTitle("交易物流信息", R.mipmap.ic_titlebar_back);//设置图标
        title_bar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();

            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    @Override
    public void initView() {
        loadDates();
    }

    private void loadDates() {
        for (int i = 0; i < 10; i++) {//模拟
            // Ten strings, each a fixed prefix followed by a digit from 0 to 9.
            dates.add("2016-10-2" + i);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        TextView tv = (TextView) tab.getCustomView();
        // Selected and unselected tabs keep the same 15 sp size, so only the text color changes.
        tv.setTextSize(15f);
        tv.setTextColor(Color.parseColor("#ff9a00"));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView tv = (TextView) tab.getCustomView();
        tv.setTextSize(15f);
        tv.setTextColor(Color.parseColor("#8c8c8c"));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
