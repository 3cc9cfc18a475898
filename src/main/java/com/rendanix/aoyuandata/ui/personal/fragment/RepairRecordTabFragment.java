/*
 * Hosts the repair records as two tabs, personal and public, each a RepairRecordFragment in a
 * ViewPager tied to a TabLayout. initListener sets the header, builds or recovers the two child
 * fragments, binds the pager and tabs, and gives each tab a custom title view. Selecting a
 * different tab makes that tab's fragment reload from page one.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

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
import com.rendanix.aoyuandata.adapter2.TabMatchParentAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：报修记录
 */

public class RepairRecordTabFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private HeaderLayout headerLayout;
    private TabMatchParentAdapter pagerAdapter;

    /**
     * Holds the two child fragments in tab order: index 0 is personal (flag 1) and index 1 is
     * public (flag 2).
     */
    private ArrayList<Fragment> fragments;

    private String[] titles;

    public static RepairRecordTabFragment newInstance() {
        Bundle bundle = new Bundle();
        RepairRecordTabFragment fragment = new RepairRecordTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_record_list, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener(View rootView) {
        initHeader();

        TabLayout tabLayout = (TabLayout) viewHolder.getView(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) viewHolder.getView(R.id.viewpager);

        FragmentManager manager = getChildFragmentManager();
        List<Fragment> fragmentList = manager.getFragments();
        fragments = new ArrayList<>();
        // If the child fragment manager already has fragments, as after the host is recreated, the
        // two are looked up by the tag "android:switcher:" plus the pager id plus the position.
        // The restored instances are then reused instead of new ones being added beside them.
        // Otherwise both are created fresh.
        if (fragmentList != null && fragmentList.size() > 0) {
            fragments.add(manager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 0));
            fragments.add(manager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 1));
        } else {
            fragments.add(RepairRecordFragment.newInstance(1));
            fragments.add(RepairRecordFragment.newInstance(2));
        }

        titles = new String[]{"个人报修", "公共报修"};
        pagerAdapter = new TabMatchParentAdapter(getContext(), manager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        // The tabs are created from the pager's adapter by this call, so the loop below finds them
        // only afterwards.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }

        tabLayout.addOnTabSelectedListener(this);
    }

    private void initHeader() {
        headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("报修记录", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    private View createTabView(int position) {

        // Each tab view takes its text from titles by position, so the tab count cannot exceed the
        // two titles.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        ((TextView) view.findViewById(R.id.tv)).setText(titles[position]);
        return view;
    }

    @Override
    public void onPermissionResult(int requestCode, String resultName, boolean granted) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Fires when a different tab becomes selected; reselecting the current tab goes to
        // onTabReselected, which does nothing.
        refreshTabFragment(tab.getPosition());
    }

    private void refreshTabFragment(int index) {
        if (pagerAdapter != null) {
            // Takes the fragment the adapter gives for that position and calls its onRefresh,
            // which resets it to page 1 and reloads.
            Fragment fragment = pagerAdapter.getItem(index);
            if (fragment instanceof RepairRecordFragment) {
                ((RepairRecordFragment) fragment).onRefresh();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
