/*
 * Base for support fragments that runs setup once the host activity exists and relays each
 * fragment lifecycle step into a BehaviorSubject for RxLifecycle bindings. onActivityCreated
 * captures the activity, application context, session and application, and wraps the fragment view
 * in a ViewHolder. It then calls initView, initData, initListener and onFirstVisible in that
 * order, so those hooks can rely on the captured fields. Helpers open the login screen, a
 * container activity chosen by an int flag, or the main screen, and show a confirm-before-exit
 * dialog.
 */
package com.rendanix.aoyuandata.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.WYApplication;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.personal.activity.LoginActivity;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected Context context;
    protected AppSession userCache;
    protected WYApplication app;
    protected ViewHolder viewHolder;

    public abstract void initView();

    public abstract void onPermissionResult(int requestCode, String permission, boolean granted);

    public abstract void initListener(View view);

    public abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // getView returns the view built in onCreateView; wrapping it lets subclasses reach
        // children through viewHolder.
        viewHolder = new ViewHolder(getView());
        context = activity.getApplicationContext();
        userCache = AppSession.getInstance(context);
        // The cast requires the app's Application class to be WYApplication, otherwise
        // ClassCastException.
        app = (WYApplication) activity.getApplication();
        initView();
        initData();
        initListener(getView());
        onFirstVisible();
    }

    /**
     * 初始化完成后调用，子类可按需覆盖
     */
    public void onFirstVisible() {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean interceptBack() {
        return false;
    }

    public void showExitDialog() {
        // Does nothing before onActivityCreated has set activity. The right button dismisses the
        // dialog and finishes the host; the left button only dismisses.
        if (activity != null) {
            CommonDialog.getInstance().showDialog(activity, "未保存是否确认退出", "取消", "确认", 200,
                    160, new CommonDialog.ButtonListener() {
                        @Override
                        public void onLeftClick(View v) {
                            CommonDialog.getInstance().dismissDialog();
                        }

                        @Override
                        public void onRightClick(View v) {
                            CommonDialog.getInstance().dismissDialog();
                            activity.finish();
                        }
                    });
        }
    }

    /**
     * 判断View是否为空
     * 文本为空返回true
     * 文本不为空返回false
     * 非文本View返回true
     */
    public boolean isViewEmpty(View view) {
        // EditText extends TextView, so it is also handled here. A null view or any non-text view
        // fails both instanceof tests and counts as empty.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if(TextUtils.isEmpty(tv.getText().toString())){
                return true;
            }
            return false;
        }
        if(view instanceof EditText){
            EditText edt = (EditText) view;
            if(TextUtils.isEmpty(edt.getText().toString())){
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 检查登陆与是否认证小区并跳转
     *
     * @param layoutId
     */
    public void checkLoginAndJump(int layoutId) {
        // An empty or null token opens login. A logged-in user with no room info gets a toast and
        // the container opened with flag 1033. Otherwise the requested layoutId is opened.
        if (TextUtils.isEmpty(userCache.getToken())) {
            startActivity(new Intent(context, LoginActivity.class));
        } else if (userCache.getRoomInfos().length <= 0) {
            ToastUtils.showLongResource(R.string.verify_house);
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1033);
            startActivity(intent);
        } else {
            jumpToContainer(layoutId);
        }
    }

    public void jumpToContainer(int layoutId) {
        Intent intent = new Intent(context, ContainerActivity.class);
        // The flag travels under the "fragment_flag" extra, the same key checkLoginAndJump uses.
        intent.putExtra("fragment_flag", layoutId);
        startActivity(intent);
    }

    /**
     * 跳转到首页并清除其上的Activity
     *
     * @param context
     */
    public void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity; the given context, not
        // this fragment, starts it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 配合RxLifecycle使用，防止内存泄漏
     */
    private final rx.subjects.BehaviorSubject<FragmentEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

    public final <T> LifecycleTransformer<T> bindLifecycle(FragmentEvent event) {
        // The transformer ends the stream once lifecycleSubject emits the given fragment event.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creation-side events are emitted after their super call.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events from pause onward are emitted before super, so bound subscriptions end
        // while the fragment is still in its prior state.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }



}
