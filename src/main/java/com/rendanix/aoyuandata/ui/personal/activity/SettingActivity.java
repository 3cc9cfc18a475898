/*
 * Settings screen that offers feedback, image-cache clearing, an about page and logout. initBundle
 * creates the logout presenter, and initData wires the click targets, shows the current Fresco
 * disk-cache size and greys out logout when no token is stored. onClick routes each view id to its
 * action. Cache clearing and logout both go through a confirm dialog from the shared CommonDialog
 * instance, and only its right button acts. Logout posts the request through the presenter and
 * then wipes the locally cached token and user fields straight away.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.contract.ResultContract;
import com.rendanix.aoyuandata.ui.personal.presenter.StringRequestPresenter;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, ResultContract.ResultView {

    private Button logoutButton;
    private TextView cleanCacheView;
    private TextView cacheSizeView;

    private StringRequestPresenter logoutPresenter;

    private long lastClickTime = 0;

    @Override
    public void initView() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void initData() {
        setupTitleBar();
        viewHolder.findView(R.id.tv_suggestion_feedback).setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        cleanCacheView = (TextView) findViewById(R.id.tv_clean_cache);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        TextView aboutView = (TextView) findViewById(R.id.tv_about);

        cleanCacheView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        refreshCacheSize();
        updateLogoutState();
    }

    /**
     * This only disables the button. A non-empty token leaves whatever state the layout gives it.
     * Turning off click and enabled state and setting the forbidden background keeps the button
     * both inert and visibly so.
     */
    private void updateLogoutState() {
        if (TextUtils.isEmpty(userCache.getToken())) {
            logoutButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
            logoutButton.setClickable(false);
            logoutButton.setEnabled(false);
        }
    }

    /**
     * Reads the size of Fresco's main disk cache. A size of zero or below shows an empty label
     * instead of a formatted value, so formatSize never gets such a size from here.
     */
    private void refreshCacheSize() {
        long size_cache = Fresco.getImagePipelineFactory().getMainFileCache().getSize();

        if (size_cache <= 0) {
            cacheSizeView.setText("");
        } else {
            cacheSizeView.setText("当前缓存" + formatSize(size_cache));
        }
    }

    private void setupTitleBar() {
        createHeader().setTitle("设置", R.mipmap.ic_titlebar_back);
    }

    @Override
    public void initBundle() {
        logoutPresenter = new StringRequestPresenter(this);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_suggestion_feedback:
                // The default feedback thread is opened first, and then its contact field is
                // filled from the stored user: the phone number if present, else the user name,
                // else the placeholder prompt. A missing token always gets the placeholder.
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startDefaultThreadActivity();

                com.avos.avoscloud.feedback.FeedbackThread conversationKit = agent.getDefaultThread();

                if (!TextUtils.isEmpty(userCache.getToken())){
                    UserBean userBean = userCache.getUser();

                    if (userBean != null && !TextUtils.isEmpty(userBean.getPhoneNumber())) {
                        conversationKit.setContact(userBean.getPhoneNumber());
                    } else if (userBean != null && !TextUtils.isEmpty(userBean.getUserName())) {
                        conversationKit.setContact(userBean.getUserName());
                    } else {
                        conversationKit.setContact("请输入您的手机号");
                    }
                }else{
                    conversationKit.setContact("请输入您的手机号");
                }
                break;
            case R.id.tv_clean_cache:
                showClearCacheDialog();
                break;
            case R.id.tv_about:
                // 跳转关于我们页面
                Intent i = new Intent(this, ContainerActivity.class);
                i.putExtra("fragment_flag", 1014);
                startActivity(i);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showClearCacheDialog() {
        // Confirming clears Fresco's memory and disk caches through the image pipeline and blanks
        // the size label without reading the size again.
        CommonDialog.getInstance().showDialog(SettingActivity.this, "确认清除缓存", "取消", "确认", 200, 160, new CommonDialog.ButtonListener() {

            @Override
            public void onLeftClick(View view) {
                CommonDialog.getInstance().dismissDialog();
            }

            @Override
            public void onRightClick(View view) {
                Fresco.getImagePipeline().clearCaches();
                cacheSizeView.setText("");
                CommonDialog.getInstance().dismissDialog();
            }
        });

    }

    /**
     * 显示退出登录对话框
     */
    private void showLogoutDialog() {
        CommonDialog.getInstance().showDialog(SettingActivity.this, "确认要退出吗", "取消", "确认", 200, 160, new CommonDialog.ButtonListener() {

            @Override
            public void onLeftClick(View view) {
                CommonDialog.getInstance().dismissDialog();
            }

            @Override
            public void onRightClick(View view) {
                // The request body carries the stored token, plus the user's rendanixToken when a
                // user object exists. Both are read before the local values are cleared below.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", userCache.getToken());
                UserBean userBean = userCache.getUser();
                if(userBean != null){
                    jsonObject.addProperty("rendanixToken", userBean.rendanixToken);
                }
                // The request is not awaited, because onResult is empty. Local logout state
                // is cleared whatever the server replies.
                logoutPresenter.submitStringRequest(context, "logout", jsonObject);
                // The token is cleared first. Then the identity fields on the cached user are
                // blanked and the user is saved back, with the member id set to Integer.MIN_VALUE
                // rather than zero. Fields not listed here, such as the phone number, stay in the
                // saved object.
                userCache.saveToken("");
                if(userBean != null){
                    userBean.setUserName("");
                    userBean.setName("");
                    userBean.setNickName("");
                    userBean.setAvatarUrl("");
                    userBean.setMemberId(Integer.MIN_VALUE);
                    userBean.rendanixMemberId = null;
                    userBean.rendanixToken = null;
                    userCache.saveUser(userBean);
                }

                CommonDialog.getInstance().dismissDialog();
                startMainActivity(SettingActivity.this);
            }

        });
    }

    @Override
    public void onResult(String result) {
    }

    /**
     * Picks the largest unit whose threshold the size reaches and prints two decimals with "#.00".
     * For example, 1536 bytes is below 1048576, so it becomes 1536 / 1024 = 1.5, printed as
     * "1.50K", and 512 gives "512.00B". Because the integer part uses "#", a zero integer part is
     * dropped, so 0 would print ".00B".
     */
    public String formatSize(long size) {
        DecimalFormat fnum = new DecimalFormat("#.00");
        if (size < 1024) {
            return fnum.format((double) size) + "B";
        } else if (size < 1048576) {
            return fnum.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            return fnum.format((double) size / 1048576) + "M";
        } else {
            return fnum.format((double) size / 1073741824) + "G";
        }
    }

}
