/*
 * Base for plain activities that wires setup order, lifecycle events, the header bar, a loading
 * dialog, permission answers and a chain of result codes. onCreate stores the app context and
 * session, emits CREATE, then calls initBundle, initView, initHeader and initData in that order.
 * The header lookup therefore finds the title bar only if content was set in initBundle or
 * initView. Each lifecycle callback pushes its event into a BehaviorSubject that bindLifecycle
 * uses to end Rx subscriptions. Every started activity is launched for a result so special result
 * codes can unwind a stack of these activities.
 */
package com.rendanix.aoyuandata.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.common.widget.dialog.LoadingDialog;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;

public abstract class BaseActivity extends Activity {

    private LoadingDialog loadingDialog = null;
    private Dialog dialog = null;
    protected Context context;
    protected AppSession userCache;
    protected ViewHolder viewHolder;
    /**
     * Result codes onActivityResult recognises for unwinding: back, exit and exit-all.
     */
    final int resultCodeBack = 789;
    final int resultCodeExit = 790;
    final int resultCodeExitAll = 791;

    @Override
    public void setContentView(View view) {
        // Every setContentView variant wraps the root in a fresh ViewHolder, so viewHolder always
        // refers to the latest content root.
        viewHolder = new ViewHolder(view);
        super.setContentView(viewHolder.itemView);
    }

    @Override
    public void setContentView(int layoutResId) {
        viewHolder = new ViewHolder(View.inflate(this, layoutResId, null));
        super.setContentView(viewHolder.itemView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        viewHolder = new ViewHolder(view);
        super.setContentView(viewHolder.itemView, layoutParams);
    }

    /**
     * 配合RxLifecycle使用，防止内存泄漏
     */
    private final rx.subjects.BehaviorSubject<ActivityEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

    public final <T> LifecycleTransformer<T> bindLifecycle(ActivityEvent event) {
        // The returned transformer ends the stream once lifecycleSubject emits the given event.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * 初始化activity参数
     */
    public abstract void initBundle();

    /**
     * 初始化activity资源
     */
    public abstract void initView();

    /**
     * 处理权限操作结果
     */
    public abstract void onPermissionResult(int requestCode, String permission, boolean granted);

    public abstract void initData();

    /**
     * 自带header布局返回按钮点击事件，返回true时不关闭页面
     */
    public boolean onBackClick(View v) {
        // Returning false lets the back button hide the keyboard and finish the page.
        return false;
    }

    /**
     * 自带header布局右侧按钮事件
     */
    public void rightTitleOnClick(View v) {
    }

    /**
     * 页面重新加载按钮事件
     */
    public void enmptyRefreshOnClick(View view) {
    }

    @Override
    protected void onResume() {
        // Forces portrait on every resume whenever any other orientation is requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        userCache = AppSession.getInstance(context);
        // CREATE is emitted before the subclass hooks run, so bindings made inside them already
        // see CREATE.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        initBundle();
        initView();
        initHeader();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // With nothing focused, getCurrentFocus returns null; the resulting exception is caught
        // and logged rather than propagated.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected HeaderLayout header;

    void initHeader() {
        header = createHeader();
        // createHeader returns null when the layout has no title_bar view; then no listeners are
        // attached.
        if (header != null) {
            header.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subclasses return true from onBackClick to keep the page open.
                    if (!onBackClick(v)) {
                        hideKeyboard();
                        BaseActivity.this.finish();
                    }
                }
            });
            header.setRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rightTitleOnClick(v);
                }
            });
        }
    }

    /**
     * Subclasses may override this to supply another header, or return null to skip header wiring.
     */
    protected HeaderLayout createHeader() {
        return (HeaderLayout) findViewById(R.id.title_bar);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window is torn down.
        hideLoading();
        super.onDestroy();
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityEvent.STOP);
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes every startActivity through startActivityForResult with one fixed request code,
        // so each child's result code comes back to onActivityResult.
        super.startActivityForResult(intent, 0x2BA);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back and exit codes propagate upward: each activity sets the same code and finishes, so
        // a chain closes one by one. An activity with class name
        // "com.rendanix.global.ui.FrameworkActivity" stops the chain for those two codes. Example:
        // A starts B, B starts C, and C finishes with 790; B then sets 790 and finishes, and A
        // does the same. Exit-all passes through every activity, including that one.
        if (resultCode == resultCodeBack) {
            if (!getComponentName().getClassName().equals("com.rendanix.global.ui.FrameworkActivity")) {
                setResult(resultCodeBack);
                finish();
            }
        } else if (resultCode == resultCodeExit) {
            if (!getComponentName().getClassName().equals("com.rendanix.global.ui.FrameworkActivity")) {
                setResult(resultCodeExit);
                finish();
            }
        } else if (resultCode == resultCodeExitAll) {
            setResult(resultCodeExitAll);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true at once when the permission is held or below API 23. Otherwise it starts a
     * request and returns false, and the answer arrives later through onRequestPermissionsResult.
     */
    public boolean checkPermission(int requestCode, String permission) {
        boolean granted;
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
        // Reports each permission separately, so one request for three permissions calls
        // onPermissionResult three times.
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
            // The dialog is created once and reused. With no dialog yet and the activity
            // finishing, nothing is shown: the exception from the else branch is caught and
            // printed.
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
        // Only a showing dialog is dismissed; the instance is kept for the next showLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity in the task. Because the
        // supplied context starts it, the startActivityForResult override is bypassed unless that
        // context is this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
