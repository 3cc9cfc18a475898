/*
 * Base for support-library activities. onCreate stores the app context and session, then calls
 * initView and initData, and the setContentView overrides keep a ViewHolder on the content root.
 * Fragments are swapped into R.id.fragment_layout under one fixed tag that currentFragment looks
 * up, so the two must share it. The class also hides the keyboard on finish, manages one reusable
 * loading dialog, and reports permission answers to onPermissionResult one permission at a time.
 * It emits no lifecycle events and has no header wiring.
 */
package com.rendanix.aoyuandata.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.widget.dialog.LoadingDialog;

public abstract class BaseFragmentActivity extends FragmentActivity {

    private LoadingDialog loadingDialog = null;
    protected Context context;
    protected AppSession userCache;
    protected ViewHolder viewHolder;

    public abstract void initView();

    public abstract void onPermissionResult(int requestCode, String permission, boolean granted);

    public abstract void initData();

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Hides the keyboard first so it does not stay over the screen underneath.
        hideKeyboard();
        super.finish();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        userCache = AppSession.getInstance(context);
        // setContentView has to run inside initView for viewHolder to exist when initData runs.
        initView();
        initData();
    }

    @Override
    public void setContentView(View view) {
        viewHolder = new ViewHolder(view);
        super.setContentView(viewHolder.itemView);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflating with no parent means the root element's layout_* attributes are not applied.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        viewHolder = new ViewHolder(view);
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        viewHolder = new ViewHolder(view);
        super.setContentView(viewHolder.itemView, layoutParams);
    }

    /**
     * 切换Fragment
     *
     * @param showFragment fragment 切换的Fragment
     */
    public void switchFragment(Fragment showFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // replace removes the fragments in fragment_layout and adds the new one under the shared
        // tag. commit is asynchronous, so currentFragment can still return the old fragment until
        // the transaction runs, and commit after onSaveInstanceState throws IllegalStateException.
        ft.replace(R.id.fragment_layout, showFragment, "android:switcher:2131755230");
        ft.commit();
    }

    /**
     * 获取Fragment_layout中当前的Fragment
     */
    public Fragment currentFragment() {
        // Uses the same tag as switchFragment; returns null before the first switch.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:2131755230");
    }

    //隐藏键盘
    public void hideKeyboard() {
        // With nothing focused, the exception from getCurrentFocus returning null is caught and
        // printed.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkPermission(int requestCode, String permission) {
        boolean granted;
        // Below API 23 permissions are granted at install time, so true is returned without a
        // request.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, requestCode);
                granted = false;
            } else {
                granted = true;
            }
        } else {
            granted = true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Calls onPermissionResult once per requested permission, with the matching grant flag.
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //权限申请失败
                onPermissionResult(requestCode, permissions[i], false);
            } else {
                onPermissionResult(requestCode, permissions[i], true);
            }
        }
    }

    public void showLoading() {
        try {
            // The dialog is created once and reused on later calls.
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setMessage("");
                loadingDialog.show();
            } else {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window is torn down.
        hideLoading();
        super.onDestroy();
    }
}
