/*
 * Hosts a two-page tabbed pager with a header whose left button closes the screen. initData either
 * builds the two fragments or recovers them, binds them to the pager through
 * TabWrapContentAdapter, links the TabLayout and gives each tab a custom view. Selecting a tab
 * restyles its text and, like onResume, calls refreshFragment. When the favorite list page is the
 * one shown, refreshFragment reloads its first page.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter2.TabWrapContentAdapter;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.ui.personal.fragment.GlobalBuyFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.MyFavoriteFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseFragmentActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * The order must match the fragment list: index 0 is the MyFavoriteFragment page and index 1
     * the GlobalBuyFragment page.
     */
    private String[] tabTitles = new String[]{"周边商店", "全球购"};
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private HeaderLayout headerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_my_favorite);
    }

    private void initHeader() {
        headerLayout = (HeaderLayout) findViewById(R.id.title_bar);
        // The title is empty, and the right slot shows its label without a right listener being
        // set in this class.
        headerLayout.setTitle("",R.mipmap.ic_titlebar_back, "编辑");
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initData() {
        initHeader();

        FragmentManager fm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        List<Fragment> fragments1 = fm.getFragments();
        // Fragments already in the manager mean the activity is being recreated, so the two pages
        // are looked up rather than built again.
        if (null != fragments1 && fragments1.size() > 0) {
            // Reuse the fragments the pager adapter restored under its switcher tags
            fragments.add(fm.findFragmentByTag("android:switcher:" + R.id.favorite_fragment_container + ":0"));
            fragments.add(fm.findFragmentByTag("android:switcher:" + R.id.favorite_fragment_container + ":1"));

        } else {
            fragments.add(MyFavoriteFragment.newInstance());
            fragments.add(GlobalBuyFragment.newInstance());
        }
        viewPager = (ViewPager) findViewById(R.id.favorite_fragment_container);
        TabWrapContentAdapter mAdapter = new TabWrapContentAdapter(this, getSupportFragmentManager(), fragments, this.tabTitles);
        viewPager.setAdapter(mAdapter);
        TabLayout tab = (TabLayout) findViewById(R.id.fragment_tab);
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page. This loop swaps each tab's view for
        // the adapter's custom view, which the tab listeners cast to TextView, so createTabView
        // must return one.
        for (int i = 0; i < tab.getTabCount(); i++) {
            TabLayout.Tab tab1=tab.getTabAt(i);
            tab1.setCustomView(mAdapter.createTabView(i));
        }
        tab.addOnTabSelectedListener(this);
        // The listener is added after the first tab is already selected, so it is called by hand
        // to style tab 0 and load its data.
        onTabSelected(tab.getTabAt(0));

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        refreshFragment(tab.getPosition());
        TextView tabView = (TextView) tab.getCustomView();
        // Selected tabs use 18 sp white text, and onTabUnselected restores 15 sp grey.
        tabView.setTextSize(18);
        tabView.setTextColor(Color.parseColor("#ffffff"));

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView tabView = (TextView) tab.getCustomView();
        tabView.setTextSize(15);
        tabView.setTextColor(Color.parseColor("#8c8c8c"));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View view) {


    }

    public HeaderLayout getHeaderLayout(){
        return headerLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFragment(viewPager.getCurrentItem());
    }

    private void refreshFragment(final int position) {
        // Posting to the root view defers the lookup to a later pass of the main looper, after the
        // current setup or resume work.
        this.viewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                Fragment f1 = ((TabWrapContentAdapter) MyFavoriteActivity.this.viewPager.getAdapter()).getItem(position);
                // Only the favorite list page reloads, starting from page 1; the GlobalBuyFragment
                // branch does nothing.
                if (f1 instanceof MyFavoriteFragment) {

                    ((MyFavoriteFragment) f1).requestPage(1);
                } else if (f1 instanceof GlobalBuyFragment) {

                }
            }
        });
    }
}
