/*
 * Shows a screen where a user whose mobile number is already registered types a password to bind a
 * third-party login to that account. newInstance stores the login info list in the arguments, and
 * initListener reads it back, formats the number for display and wires up the password field, the
 * visibility toggle and the submit button. The text watcher keeps the password field value current
 * and turns the submit button on or off. submitBind builds a JSON body from the list and the
 * password and passes it to the presenter created in initData. The result comes back through
 * onBindSuccess or onBindError.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.usercenter.LoginBindBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.personal.contract.LoginBindContract;
import com.rendanix.aoyuandata.ui.personal.presenter.LoginBindPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 已注册，需要绑定手机登录
 */
public class BindMobileFragment extends BaseFragment implements View.OnClickListener, LoginBindContract.LoginBindView {

    /**
     * Trimmed text of the password field, rewritten by passwordWatcher after every edit and sent
     * by submitBind; it stays null until the field is first edited.
     */
    private String password;
    private Button submitButton;
    private ImageView passwordToggle;
    private EditText passwordInput;
    /**
     * Positions read in this class: 0 a channel flag, 1 the openId, 2 an avatar URL, 3 gender
     * text, 5 the mobile number.
     */
    private ArrayList<String> loginInfo;
    /**
     * Starts false, so the field begins masked; each toggle click flips it.
     */
    private boolean passwordVisible = false;
    private LoginBindPresenter bindPresenter;

    /**
     * The list is stored under the key "list", the same key initListener reads it back from.
     */
    public static BindMobileFragment newInstance(ArrayList<String> loginInfo) {
        Bundle args = new Bundle();
        args.putStringArrayList("list", loginInfo);
        BindMobileFragment fragment = new BindMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root view's layout params from XML are
        // not applied.
        return inflater.inflate(R.layout.fragment_bind_mobile, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The presenter gets this fragment as its view, which is how onBindSuccess and onBindError
        // are reached.
        bindPresenter = new LoginBindPresenter(this);
    }

    @Override
    public void initListener(View view) {

        initHeader(view);
        loginInfo = getArguments().getStringArrayList("list");
        // Splits the number into 3-4-4 groups, for example "12345678901" becomes "123 4567 8901";
        // a value shorter than 11 characters makes substring throw.
        String formatMobile = loginInfo.get(5).substring(0, 3);
        formatMobile += " " + loginInfo.get(5).substring(3, 7);
        formatMobile += " " + loginInfo.get(5).substring(7, 11);
        TextView mobile = viewHolder.find(R.id.tv_mobile_info);

        mobile.setText("手机号" + formatMobile + "已经注册,您可以填写登录密码绑定");

        passwordToggle = viewHolder.find(R.id.image_show_pwd);
        passwordInput = viewHolder.find(R.id.et_login_pwd);
        submitButton = viewHolder.find(R.id.btn_complete);
        submitButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        // The submit button's enabled state and background change only inside this watcher.
        passwordInput.addTextChangedListener(passwordWatcher);

    }

    private void initHeader(View view) {
        HeaderLayout headerLayout = (HeaderLayout) view.findViewById(R.id.title_bar);
        headerLayout.setTitle("绑定会员账号", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the header finishes the whole host activity, not just this fragment.
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through with no action.
        switch (view.getId()) {
            case R.id.image_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.btn_complete:
                submitBind();
                break;
        }
    }

    /**
     * 提交绑定的方法
     */
    private void submitBind() {

        // Both stay 0 when the flag or the gender text is empty or matches none of the checked
        // values.
        int channel = 0;
        int gender = 0;
        String flag = loginInfo.get(0);
        String gen = loginInfo.get(3);
        // Flag "6" maps to channel 1 and flag "8" maps to channel 2.
        if (!TextUtils.isEmpty(flag) && flag.equals("6")) {
            channel = 1;
        } else if (!TextUtils.isEmpty(flag) && flag.equals("8")) {
            channel = 2;
        }
        if (!TextUtils.isEmpty(gen) && gen.equals("男")) {
            gender = 1;
        } else if (!TextUtils.isEmpty(gen) && gen.equals("女")) {
            gender = 2;
        }
        JsonObject object = new JsonObject();
        object.addProperty("loginName", loginInfo.get(5));//已存在用户名字段
        // This is the value passwordWatcher last stored, already trimmed.
        object.addProperty("password", password);
        object.addProperty("channel", channel);
        object.addProperty("openId", loginInfo.get(1));//第三方登陆的唯一id
        object.addProperty("gender", gender);//性别(1:男, 2:女)
        object.addProperty("iconUrl", loginInfo.get(2));//用户头像
        // The "bind" string and the context are passed to the presenter unchanged along with the
        // JSON body.
        bindPresenter.bindLogin(context, "bind", object);

    }

    private void togglePasswordVisibility() {
        // The flag is flipped first, so the branch below applies the new state.
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            // HideReturnsTransformationMethod shows the typed characters and
            // PasswordTransformationMethod masks them. The icon changes along with the mode.
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.mipmap.ic_login_password_display);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.mipmap.ic_login_password_hide);
        }
    }

    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s. Because of the trim, input made only of spaces counts
            // as empty.
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
            } else {
                submitButton.setClickable(true);
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.selector_btn_login);
            }
        }
    };

    @Override
    public void onBindSuccess(LoginBindBean bindBean) {
        // When the bean is null or has no token, nothing is saved and no message is shown.
        if (bindBean != null && !TextUtils.isEmpty(bindBean.token)) {
            // 存储Token
            userCache.saveToken(bindBean.token);
            // 更新用户信息
            UserBean userBean = userCache.getUser();
            // A new UserBean is created when none is cached, so the fields below always have an
            // object to go into.
            if (userBean == null) {
                userBean = new UserBean();
            }
            userBean.setPhoneNumber(bindBean.userInfo.phone);
            userBean.setUserName(bindBean.userInfo.username);
            userBean.setMemberId(bindBean.userInfo.userId);
            // The third-party avatar is only overwritten when index 2 holds a non-empty URL;
            // otherwise any earlier value in the cached user is kept.
            String thirdUrl = loginInfo.get(2);
            if (!TextUtils.isEmpty(thirdUrl)) {
                userBean.setThirdAvatarUrl(thirdUrl);
            }
            userCache.saveUser(userBean);
            startMainActivity(activity);
        }
    }

    @Override
    public void onBindError(ApiError.ApiException exception) {
        // Only these three codes show a toast. Any other error code is ignored without feedback.
        switch (exception.getCode()) {
            case 5001:
                ToastUtils.showShort("密码错误");
                break;
            case 400:
                ToastUtils.showShort(getResources().getString(R.string.service_exception));
                break;
            case 1006:
                ToastUtils.showShort(getResources().getString(R.string.service_out_of_time));
                break;
        }
    }
}
