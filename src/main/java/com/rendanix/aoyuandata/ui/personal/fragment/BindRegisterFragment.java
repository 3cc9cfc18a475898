/*
 * Lets a user who signed in through a third-party account attach a mobile number and a password.
 * On setup it reads the third-party details passed in as a string list, shows the formatted
 * number, starts a resend countdown and asks the presenter to send an SMS code. One text watcher
 * copies the code and password into fields and enables the next button only when both are filled.
 * Pressing the button sends those values with the list's openId and source to the presenter. The
 * presenter answers through onRegisterSuccess, which caches the token and user and opens the main
 * screen, or through onError, which may show a toast.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.rendanix.aoyuandata.bean.usercenter.RegisterBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.personal.contract.RegisterContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RegisterPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 填写手机号绑定第三方账号
 */

public class BindRegisterFragment extends BaseFragment implements View.OnClickListener, RegisterContract.RegisterView {
    /**
     * Set only by the text watcher, trimmed, on every edit of either input; bindAccount sends
     * these copies rather than reading the views.
     */
    private String smsCode;
    /**
     * Taken from element 5 of the argument list; it needs at least 11 characters for the
     * formatting in initListener.
     */
    private String mobile;
    private String password;
    private TextView requestCaptchaText;
    private EditText captchaInput;
    private EditText passwordInput;
    private Button nextButton;
    private ImageView showPwdButton;
    private RegisterPresenter presenter;
    /**
     * Positional list from newInstance: index 0 decides the channel, 1 is sent as openId, 2 is an
     * avatar URL, 3 decides gender, 4 is sent as source and 5 is the mobile number, so it needs at
     * least six entries.
     */
    private ArrayList<String> thirdPartyInfo;
    /**
     * Written by bindAccount and read by onRegisterSuccess, so it holds the value worked out for
     * the last bind request.
     */
    private int gender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_register_mobile, null);
        return view;
    }

    /**
     * The list is stored under the key "list", which initListener reads back through getArguments.
     */
    public static BindRegisterFragment newInstance(ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", list);
        BindRegisterFragment fragment = new BindRegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The presenter gets this fragment as its view, so its results arrive through the
        // RegisterView callbacks below.
        presenter = new RegisterPresenter(this);
    }

    @Override
    public void initListener(View view) {
        initHeader(view);
        TextView bindInfoText = viewHolder.getView(R.id.tv_register_bind_info);
        nextButton = viewHolder.getView(R.id.btn_next);
        showPwdButton = viewHolder.getView(R.id.image_show_pwd);
        requestCaptchaText = viewHolder.getView(R.id.tv_request_captcha);
        captchaInput = viewHolder.getView(R.id.et_bind_register_captcha);
        passwordInput = viewHolder.getView(R.id.et_bind_register_pwd);
        // Both inputs share one watcher, which rereads both fields whichever one changed.
        captchaInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        showPwdButton.setOnClickListener(this);
        requestCaptchaText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        thirdPartyInfo = getArguments().getStringArrayList("list");
        mobile = thirdPartyInfo.get(5);
        //格式化电话号码
        String phone = mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7, 11);
        bindInfoText.setText("验证码短信已发送至" + phone + ",完善密码后,下次可以使用手机号和密码登录");

        // The code is requested as soon as the screen is set up, which is why the text above
        // already says it was sent.
        startCaptchaCountdown();
    }

    private void startCaptchaCountdown() {
        // The timer is started before the request, so its ticks lock the resend text while the
        // first code is pending.
        captchaTimer.start();
        requestCaptcha();
    }

    /**
     * 请求验证码
     */
    private void requestCaptcha() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("type", "1");
        presenter.verifyMobile(context, "sendSms", jsonObject);
    }

    private void initHeader(View view) {
        HeaderLayout titleBar = (HeaderLayout) view.findViewById(R.id.title_bar);
        titleBar.setTitle("", R.mipmap.ic_titlebar_back);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not just this fragment.
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int request, String permission, boolean granted) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep writing to the captcha text
        // after the fragment is destroyed.
        captchaTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_request_captcha:
                // This case is reachable only after onFinish makes the text clickable again,
                // because every tick sets it unclickable. The tap restarts the countdown and sends
                // a new code.
                captchaTimer.start();
                requestCaptcha();
                break;
            case R.id.image_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.btn_next:
                bindAccount();
                break;
        }
    }

    /**
     * 绑定第三方账号
     */
    private void bindAccount() {
        // Channel defaults to 0: a type of "6" at index 0 gives 1, "8" gives 2, and any other or
        // empty value keeps 0.
        int channel = 0;
        String thirdPart = thirdPartyInfo.get(0);
        String sex = thirdPartyInfo.get(3);
        if (!TextUtils.isEmpty(thirdPart) && thirdPart.equals("6")) {
            channel = 1;
        } else if (!TextUtils.isEmpty(thirdPart) && thirdPart.equals("8")) {
            channel = 2;
        }
        gender = 0;
        if (!TextUtils.isEmpty(sex) && sex.equals("")) {
            gender = 1;
        } else if (!TextUtils.isEmpty(sex) && sex.equals("")) {
            gender = 2;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", mobile);
        jsonObject.addProperty("openId", thirdPartyInfo.get(1));
        // password and smsCode hold whatever the watcher last read; the next button is only
        // enabled once both were non-empty.
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("channel", channel);
        jsonObject.addProperty("smsCode", smsCode);
        jsonObject.addProperty("source", thirdPartyInfo.get(4));
        presenter.registerThirdParty(context, "bind", jsonObject);
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            // HideReturnsTransformationMethod shows the characters as typed and
            // PasswordTransformationMethod masks them; the icon is swapped to match each state.
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdButton.setImageResource(R.mipmap.ic_login_password_display);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdButton.setImageResource(R.mipmap.ic_login_password_hide);
        }
    }

    @Override
    public void onRegisterSuccess(RegisterBean data) {
        // The cached user combines the server's name and id with the local mobile number, the
        // gender from bindAccount and, when present, the avatar URL from index 2.
        UserBean user = new UserBean();
        user.setPhoneNumber(mobile);
        user.setUserName(data.userInfo.username);
        user.setGender(gender);
        user.setMemberId(data.userInfo.userId);
        String headUrl = thirdPartyInfo.get(2);
        if (!TextUtils.isEmpty(headUrl)) {
            user.setThirdAvatarUrl(headUrl);
        }
        // Token and user are written to the cache before startMainActivity, so they are stored by
        // the time the main screen starts.
        userCache.saveToken(data.token);
        userCache.saveUser(user);
        startMainActivity(activity);
    }

    @Override
    public void onError(ApiError.ApiException e) {
        // Only the four listed codes show a toast; any other code is ignored without a message.
        switch (e.getCode()) {
            case 400:
                ToastUtils.showShort(getResources().getString(R.string.service_exception));
                break;
            case 1006:
                ToastUtils.showShort(getResources().getString(R.string.service_out_of_time));
                break;
            case 5003:
                ToastUtils.showShort("");
                break;
            case 5004:
                ToastUtils.showShort("");
                break;
        }
    }

    /**
     * 60060 ms with a 1000 ms step makes the first tick read 60060 / 1000 = 60 seconds. The timer
     * is built with the fragment, so onDestroy can cancel it even if it never started.
     */
    private CountDownTimer captchaTimer = new CountDownTimer(60060, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 45999 ms shows as 45.
            requestCaptchaText.setText("(" + millisUntilFinished / 1000 + "");
            requestCaptchaText.setTextColor(userCache.getColor(R.color.text_class_color));
            // Each tick keeps the text unclickable, which blocks a new request until onFinish.
            requestCaptchaText.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Unlocks the text so the user can ask for another code.
            requestCaptchaText.setClickable(true);
            requestCaptchaText.setText("");
            requestCaptchaText.setTextColor(userCache.getColor(R.color.text_main_color));
        }
    };
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean passwordVisible = false;
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both fields are reread and trimmed, so input made only of spaces counts as empty.
            smsCode = captchaInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(password)) {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
            } else {
                // Clickable and enabled are both set, so the button works again after it was
                // disabled.
                nextButton.setClickable(true);
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.selector_btn_login);
            }
        }
    };
}
