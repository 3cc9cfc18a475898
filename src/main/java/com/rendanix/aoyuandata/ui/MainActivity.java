/*
 * Switches between two tab fragments in one container, creating each fragment only when its tab is
 * first shown, and keeps the chosen tab in the session. A tap on the tab bar only writes the
 * choice to the session. The fragments change in showTab, which runs from initData, onNewIntent
 * and the observer callback for "main_tab", and which also checks the matching radio button. The
 * activity observes the session from initView until onDestroy.
 */
package com.rendanix.aoyuandata.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.util.StatusBarUtils;
import com.rendanix.aoyuandata.ui.home.HomeFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.PersonalFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: tab 0 Home, tab 1 Personal. The shown tab is AppSession's main tab, read on
 * create, whenever the screen comes back to the front, and when the session posts "main_tab".
 */
public class MainActivity extends BaseFragmentActivity implements Observer, RadioGroup.OnCheckedChangeListener {
    /**
     * Slot 0 holds Home and slot 1 holds Personal; each slot stays null until its tab is first
     * shown.
     */
    private final Fragment[] tabs = new Fragment[2];
    private RadioGroup tabGroup;

    @Override
    public void initView() {
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_main);
        tabGroup = (RadioGroup) viewHolder.findView(R.id.main_tabs);
        tabGroup.setOnCheckedChangeListener(this);
        userCache.addObserver(this);
    }

    @Override
    public void initData() {
        showTab(userCache.getMainTab());
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTab(userCache.getMainTab());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        userCache.setMainTab(checkedId == R.id.main_tab_personal ? 1 : 0);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (((NotifyEvent) data).matches("main_tab")) {
            showTab(userCache.getMainTab());
        }
    }

    /**
     * Example: showTab(0) and then showTab(1) first adds Home, then hides Home and adds Personal.
     * Any index other than 0 or 1 checks the Home button and hides every fragment already created.
     */
    private void showTab(int index) {
        tabGroup.check(index == 1 ? R.id.main_tab_personal : R.id.main_tab_home);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index && tabs[i] == null) {
                tabs[i] = i == 0 ? HomeFragment.newInstance() : PersonalFragment.newInstance();
                ft.add(R.id.main_container, tabs[i]);
            } else if (tabs[i] != null) {
                if (i == index) {
                    ft.show(tabs[i]);
                } else {
                    ft.hide(tabs[i]);
                }
            }
        }
        // Unlike commit, commitAllowingStateLoss does not throw once the activity's state has been
        // saved, for example when a session post arrives while the activity is stopped.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        userCache.deleteObserver(this);
        super.onDestroy();
    }
}
