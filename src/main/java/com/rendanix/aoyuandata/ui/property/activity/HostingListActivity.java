/*
 * Runs a two-page pager with a matching radio-button tab strip, plus two overlays: a slide-up
 * panel for adding a house or car, and a disclaimer page with a web view. The boolean extra
 * "intent_data" picks the page pair and the title bar. When it is true, the pages are the house
 * and car records and the title bar has no add button. When it is false, the pages are the two
 * hosting lists. Tab checks and page selections drive each other through ids offset from a fixed
 * base, and a selected or resumed page is asked to refresh. Back, from the key or the title bar,
 * first closes whatever dismissOverlays can close and only then leaves. A house or car choice in
 * the panel leads through the disclaimer to ContainerActivity, with a flag value that differs for
 * house and car.
 */
package com.rendanix.aoyuandata.ui.property.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter2.FragmentListAdapter;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.fragment.CarRecordFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.HouseRecordListFragment;
import com.rendanix.aoyuandata.ui.property.fragment.HostingListFragment;
import com.rendanix.aoyuandata.ui.property.fragment.HostingListFragment2;

import java.util.ArrayList;
import java.util.List;

public class HostingListActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * Stays null until showHostingAdd first inflates its stub, and that null check keeps the stub
     * from being inflated a second time.
     */
    private RelativeLayout hostingAddLayout;
    /**
     * Null until showLiabilityPage first inflates the disclaimer stub; no other code here assigns
     * it.
     */
    private LinearLayout liabilityLayout;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_hosting_list);
    }

    @Override
    public void initData() {
        initTitleBar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        List<Fragment> list = fragmentManager.getFragments();
        // New pages are built only when the fragment manager holds none yet; otherwise the pages
        // it already has are looked up and reused rather than added a second time.
        if (list == null || list.size() <= 0) {
            // True gives the record pages and false the hosting lists, and in both cases positions
            // 0 and 1 follow this insertion order, which refreshFragment and the tab ids rely on.
            if (getIntent().getBooleanExtra("intent_data", false)) {
                fragmentList.add(new HouseRecordListFragment());
                fragmentList.add(new CarRecordFragment());
            } else {
                fragmentList.add(new HostingListFragment2());
                fragmentList.add(new HostingListFragment());
            }
        } else {
            // restore the pages the pager adapter already attached
            String fragmentName = "android:switcher:2131755234:";
            // Tag suffixes "0" and "1" are the page positions, so restored pages keep the same
            // order as freshly built ones.
            fragmentList.add(fragmentManager.findFragmentByTag(fragmentName + "0"));
            fragmentList.add(fragmentManager.findFragmentByTag(fragmentName + "1"));
        }

        tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);
        String[] titles = getResources().getStringArray(R.array.array_hosting);
        int length = titles.length;
        // The group needs at least as many child buttons as the array has titles; with two titles,
        // buttons 0 and 1 get the base id and base + 1.
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = (RadioButton) tabGroup.getChildAt(i);
            // tab ids are renumbered from a fixed base so they map to page positions
            radioButton.setId(2131755042 + i);
            radioButton.setText(titles[i]);
        }
        tabGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentListAdapter adapter = new FragmentListAdapter(fragmentManager, fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 1 keeps one page on either side alive, which with only two pages keeps both
        // attached.
        viewPager.setOffscreenPageLimit(1);

        tabGroup.check(R.id.tab_rb_0);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    /**
     * Back icon only for the record pages or for a user whose room address array is empty;
     * otherwise an add icon is added that opens the add panel after the click animation. The back
     * icon finishes the activity only when dismissOverlays found nothing to close.
     */
    private void initTitleBar() {
        HeaderLayout titleBar = (HeaderLayout) findViewById(R.id.title_bar);
        if (getIntent().getBooleanExtra("intent_data", false)) {
            titleBar.setTitle("", R.mipmap.ic_back);
        } else {
            // getRoomAddresses() is dereferenced without a check; a length of 0 means the user has
            // no house.
            if (userCache.getRoomAddresses().length <= 0) {
                titleBar.setTitle("", R.mipmap.ic_back);
            } else {
                titleBar.setTitle("", R.mipmap.ic_back, R.mipmap.ic_hosting_add);
                titleBar.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationUtils2.animateClick(view, new AnimationUtils2.OnViewClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                showHostingAdd();
                            }
                        });
                    }
                });
            }
        }

        titleBar.setTitleBarBackgroundResource(R.color.text_main_color);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dismissOverlays())
                    HostingListActivity.this.finish();
            }
        });
    }

    /**
     * Inflates the add panel on first use and wires its house, car and close buttons and its
     * backdrop to onClick. Because dismissOverlays hides a visible panel and returns true, tapping
     * add while the panel is open closes it, so the add icon toggles the panel.
     */
    private void showHostingAdd() {
        if (hostingAddLayout == null) {
            ((ViewStub) viewHolder.findView(R.id.viewstub_hosting_add)).inflate();
            hostingAddLayout = (RelativeLayout) viewHolder.findView(R.id.hosting_add_layout);
            hostingAddLayout.setOnClickListener(this);
            viewHolder.findView(R.id.hosting_add_house).setOnClickListener(this);
            viewHolder.findView(R.id.hosting_add_car).setOnClickListener(this);
            viewHolder.findView(R.id.hosting_btn_close).setOnClickListener(this);
        }
        if (!dismissOverlays() && hostingAddLayout.getVisibility() != View.VISIBLE) {
            hostingAddLayout.setVisibility(View.VISIBLE);
            // Slides in from userCache.getLayoutHeight() pixels below its resting place up to 0
            // over 200 ms; hideHostingAdd runs the same path in reverse.
            TranslateAnimation anim = new TranslateAnimation(0F, 0F, userCache.getLayoutHeight(), 0F);
            anim.setDuration(200L);
            anim.getFillBefore();
            hostingAddLayout.startAnimation(anim);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the page in view on every resume.
        refreshFragment(viewPager.getCurrentItem());
    }

    /**
     * Posts to the item view so the work runs on a later turn of the main thread rather than
     * inside the caller. It then calls onRefresh on the adapter's page at that position if it is
     * one of the four known page types; any other type is left alone.
     */
    private void refreshFragment(final int position) {
        viewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                FragmentListAdapter adapter = (FragmentListAdapter) viewPager.getAdapter();
                Fragment item = adapter.getItem(position);
                if (item instanceof HostingListFragment2) {
                    ((HostingListFragment2) item).onRefresh();
                } else if (item instanceof HostingListFragment) {
                    ((HostingListFragment) item).onRefresh();
                } else if (item instanceof HouseRecordListFragment) {
                    ((HouseRecordListFragment) item).onRefresh();
                } else if (item instanceof CarRecordFragment) {
                    ((CarRecordFragment) item).onRefresh();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, final int checkedId) {
        // Before switching, the page being left gets interceptBack so it can close what it has
        // open; the record pages have no such hook, and an exception here is swallowed so the tab
        // switch still goes ahead.
        try {
            FragmentListAdapter adapter = (FragmentListAdapter) viewPager.getAdapter();
            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof HostingListFragment2) {
                ((HostingListFragment2) fragment).interceptBack();
            } else if (fragment instanceof HostingListFragment) {
                ((HostingListFragment) fragment).interceptBack();
            } else if (fragment instanceof HouseRecordListFragment) {
            } else if (fragment instanceof CarRecordFragment) {
            }
        } catch (Exception e) {
        }

        // Inverse of the renumbering in initData: checkedId base + 1 gives position 1. Switching
        // only when the position differs breaks the loop with onPageSelected, which checks this
        // same tab back.
        int position = checkedId - 2131755042;
        if (viewPager != null && position != viewPager.getCurrentItem())
            viewPager.setCurrentItem(position, false);

        // The checked tab's text goes to 18 and all others back to 16, so text size marks the
        // active tab.
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            if (button.getId() == checkedId) {
                button.setTextSize(18.0f);
            } else {
                button.setTextSize(16.0f);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with a swiped page: position 1 checks the button with id
        // base + 1, which reaches onCheckedChanged, where the equal position stops a second page
        // change.
        refreshFragment(position);
        ((RadioButton) tabGroup.findViewById(2131755042 + position)).setChecked(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        switch (viewId) {
            // House and car first slide the panel away, then wait 200 ms, the length of that hide
            // animation, so the disclaimer opens only after the panel has finished moving.
            case R.id.hosting_add_house:
            case R.id.hosting_add_car:
                hideHostingAdd();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewId == R.id.hosting_add_car) {
                            // A car choice needs at least one car number; with none, a toast is
                            // shown and the disclaimer never opens.
                            if (userCache.getCarNumbers().length == 0) {
                                ToastUtils.showLong("\u60a8\u8fd8\u6ca1\u6709\u8f66\u4f4d\u5662\uff5e");
                            } else {
                                showLiabilityPage(viewId);
                            }
                        } else {
                            showLiabilityPage(viewId);
                        }
                    }
                }, 200);
                break;
            case R.id.hosting_btn_close:
                // The close button plays the click animation before hiding; a click on the
                // backdrop itself matches no case and is consumed without effect.
                AnimationUtils2.animateClick(view, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        hideHostingAdd();
                    }
                });
                break;
            case R.id.hosting_liability_btn:
                if (liabilityLayout != null)
                    liabilityLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the disclaimer overlay, inflating it on first use, and rebuilds its listeners and web
     * page on every call. Rebinding matters because the accept button's listener captures viewId,
     * and setOnClickListener replaces the earlier listener, so the latest house or car choice
     * decides where it leads.
     */
    private void showLiabilityPage(final int viewId) {
        if (liabilityLayout == null) {
            ((ViewStub) viewHolder.findView(R.id.viewstub_hosting_liability)).inflate();
            liabilityLayout = (LinearLayout) viewHolder.findView(R.id.hosting_liability_layout);
        }
        liabilityLayout.setVisibility(View.VISIBLE);

        HeaderLayout titleBar = (HeaderLayout) liabilityLayout.findViewById(R.id.title_bar);
        titleBar.setTitle("\u514d\u8d23\u6761\u6b3e", R.mipmap.ic_back);
        titleBar.setTitleBarBackgroundResource(R.color.text_main_color);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back slides the page its own full width to the left over 500 ms and sets it GONE
                // only when the animation ends, so it stays drawn while moving.
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setFillBefore(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        liabilityLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                liabilityLayout.startAnimation(anim);
            }
        });

        // The page is loaded again on every call, even when the layout was already inflated.
        WebView webView = (WebView) viewHolder.findView(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置是否可以通过JavaScript脚本新开一个窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //获得焦点
        webView.requestFocus();
        //载入页面
        webView.loadUrl("https://pages.example/pre/disclaimer2.html");

        viewHolder.findView(R.id.hosting_liability_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fragmentId;
                // A house choice sends 1003, and any other id (the car button) sends 1004.
                if (viewId == R.id.hosting_add_house) {
                    fragmentId = 1003;
                } else {
                    fragmentId = 1004;
                }
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", fragmentId);
                startActivity(intent);
                // The overlay is hidden at once, without the back animation, so coming back to
                // this activity shows the pages rather than the disclaimer.
                liabilityLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Slides the panel down by userCache.getLayoutHeight() over 200 ms and sets it GONE after the
     * same 200 ms, so it stays visible while moving. A panel that is not visible is left as it is,
     * and hostingAddLayout must already be inflated.
     */
    private void hideHostingAdd() {
        if (hostingAddLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(0F, 0F, 0F, userCache.getLayoutHeight());
            anim.setDuration(200L);
            anim.getFillBefore();
            hostingAddLayout.startAnimation(anim);
            hostingAddLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hostingAddLayout.setVisibility(View.GONE);
                }
            }, 200L);
        }
    }

    /**
     * Closes one layer and reports whether it did. It first tries the current page, if that is a
     * hosting list whose interceptBack returns true, and then the add panel, if the panel is
     * visible. False means neither applied, which lets back finish the activity or lets
     * showHostingAdd open the panel.
     */
    private boolean dismissOverlays() {
        Fragment fragment;
        FragmentListAdapter adapter = (FragmentListAdapter) viewPager.getAdapter();
        fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof HostingListFragment2) {
            if (((HostingListFragment2) fragment).interceptBack())
                return true;
        } else if (fragment instanceof HostingListFragment) {
            if (((HostingListFragment) fragment).interceptBack())
                return true;
        }
        if (hostingAddLayout == null || hostingAddLayout.getVisibility() != View.VISIBLE) return false;
        hideHostingAdd();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever dismissOverlays closed something; otherwise the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOverlays())
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
