/*
 * Drives a phone-number sign-up screen with a three-step flow: request an SMS code, have the
 * presenter verify that code, then register. Each keystroke in the three inputs caches the trimmed
 * phone, password and code in fields and enables the register button only when all three are
 * non-empty. The click handler reads those cached fields. A tap on the register button validates
 * them locally and sends them to verifyMobileCode, and onVerifySuccess then sends them again to
 * registerByMobile. On a returned token, onLoginSuccess stores the token and a user record and
 * opens the main screen, while onError maps server codes to messages.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.validate.FormValidator;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.widget.edittext.ClearEditText;
import com.rendanix.aoyuandata.ui.personal.contract.LoginContract;
import com.rendanix.aoyuandata.ui.personal.presenter.MobileLoginPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 注册Activity
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {

    /**
     * Input, button and decoration views are looked up in initData and stay null until it runs.
     */
    private ClearEditText phoneEdit, passwordEdit, captchaEdit;
    private Button registerButton;
    private View phoneDivider, passwordDivider, captchaDivider;
    private HeaderLayout headerLayout;
    private TextView agreeContractText, captchaButton;
    private ImageView agreeImage, showPasswordImage;
    //是否同意注册协议
    private boolean agreed = true;
    //是否请求过验证码
    private boolean captchaSent = false;
    /**
     * Created in initBundle; every network request in this screen goes through it, and its results
     * come back through the LoginContract.LoginView callbacks below.
     */
    private MobileLoginPresenter registerPresenter;

    /**
     * Counts down 60 * 1000 + 60 = 60060 ms in 1000 ms steps, so a first tick arriving a few
     * milliseconds after start still shows 60060 / 1000 = 60, giving "(60) S" rather than 59.
     */
    private CountDownTimer captchaTimer = new CountDownTimer(60*1000+60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division turns the remaining milliseconds into whole seconds, e.g. 42500
            // becomes "(42) S".
            captchaButton.setText("("+millisUntilFinished/1000+") S");
            captchaButton.setTextColor(Color.parseColor("#c7c7c7"));
            // Makes the button unclickable for the whole countdown so no second SMS request can be
            // sent until onFinish.
            captchaButton.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Restores the clickable state and the original label and color once the countdown
            // ends or runs out.
            captchaButton.setClickable(true);
            captchaButton.setText("获取验证码");
            captchaButton.setTextColor(Color.parseColor("#232323"));
        }
    };
    /**
     * 刷新注册按钮的状态
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the after-change hook is used, so the cached fields and the button state
            // reflect the text as it stands after each edit.
            refreshRegisterButton();
        }
    };

    private void initAgreementText() {
        // The label is 11 characters: span 0 to 5 colors the first five characters, and span 5 to
        // 11 colors the last six, the agreement name.
        SpannableString spannableString = new SpannableString("我同意示例用户注册协议");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c7c7c7")), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a00")), 5, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreeContractText.setText(spannableString);
    }

    private void bindFocusListeners() {
        // Each of the three inputs switches its own divider line to "#ff9a00" on focus and back to
        // "#e9e9e9" when focus leaves.
        phoneEdit.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                phoneDivider.setBackgroundColor(Color.parseColor("#ff9a00"));
            }

            @Override
            public void onFocusLost() {
                phoneDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));
            }
        });

        passwordEdit.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                passwordDivider.setBackgroundColor(Color.parseColor("#ff9a00"));
            }

            @Override
            public void onFocusLost() {
                passwordDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));
            }
        });

        captchaEdit.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                captchaDivider.setBackgroundColor(Color.parseColor("#ff9a00"));
            }

            @Override
            public void onFocusLost() {
                captchaDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData() {
        // Relies on the layout set in initView already being in place, otherwise these lookups
        // return null.
        phoneEdit = findViewById(R.id.et_register_phone);
        passwordEdit = findViewById(R.id.et_register_password);
        captchaEdit = findViewById(R.id.et_register_captcha);
        registerButton = findViewById(R.id.btn_register);
        agreeContractText = findViewById(R.id.tv_agree_contract);
        captchaButton = findViewById(R.id.tv_request_captcha);
        showPasswordImage = findViewById(R.id.image_show_pwd);
        agreeImage = findViewById(R.id.image_agree_contract);

        registerButton.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
        agreeContractText.setOnClickListener(this);
        agreeImage.setOnClickListener(this);
        showPasswordImage.setOnClickListener(this);

        // One shared watcher serves all three inputs, because any change re-reads all of them in
        // refreshRegisterButton.
        phoneEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        captchaEdit.addTextChangedListener(inputWatcher);

        phoneDivider = findViewById(R.id.view_phone_divide);
        passwordDivider = findViewById(R.id.view_password_divide);
        captchaDivider = findViewById(R.id.view_captcha_divide);

        initHeader4();
        initAgreementText();
        bindFocusListeners();
        // The button starts disabled until refreshRegisterButton sees all three inputs filled.
        disableRegisterButton();
    }

    /**
     * 禁用注册按钮
     */
    private void disableRegisterButton() {
        registerButton.setClickable(false);
        registerButton.setEnabled(false);
    }

    private void initHeader4() {
        headerLayout = createHeader();
        headerLayout.setTitle("注册", R.mipmap.ic_titlebar_back);
    }

    @Override
    public void initBundle() {
        registerPresenter = new MobileLoginPresenter(this);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean grant) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_request_captcha:
                // phone is the cached value from the text watcher, null before any typing, and
                // TextUtils.isEmpty treats null as empty, so a tap with no phone entered does
                // nothing.
                if (!TextUtils.isEmpty(phone)) {
                    if (FormValidator.isMobile(phone)) {
                        //请求验证码
                        requestCaptcha();
                        // The countdown starts as soon as the request is handed to the presenter,
                        // not in onSmsSent.
                        captchaTimer.start();
                    } else {
                        ToastUtils.show("输入的不是手机号码");
                    }
                }
                break;
            case R.id.tv_agree_contract:
                // The whole agreement label is the click target; its two color spans only style
                // the text.
                userCache.openUrl("https://register.example/pre/agreement.html");
                break;
            case R.id.image_agree_contract:
                toggleAgreement();
                break;
            case R.id.image_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.btn_register:
                //先选择再注册
                attemptRegister();
                break;
            default:
                break;
        }
    }

    private void toggleAgreement() {
        // agreed starts as true, so the first tap on the icon withdraws consent and shows the
        // unselected image.
        agreed = !agreed;
        if (agreed) {
            agreeImage.setImageResource(R.mipmap.ic_register_agree_contract_selected);
        } else {
            agreeImage.setImageResource(R.mipmap.ic_register_agree_contract);
        }
    }

    /**
     * 请求验证码
     */
    private void requestCaptcha() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", phone);
        // The value "1" is passed through unchanged as the SMS type in the sendSms request.
        jsonObject.addProperty("type", "1");
        registerPresenter.sendSmsCode(this, "sendSms", jsonObject);
    }

    /**
     * 注册账号
     */
    private void attemptRegister() {
        // Checks run in a fixed order: agreement, phone format, password rules. Only then is the
        // SMS code sent for verification; registration itself is posted from onVerifySuccess.
        if (!agreed) {
            ToastUtils.show("必须先同意注册用户协议");
        } else {
            // Even though the button is only enabled when the fields are non-empty, the format
            // checks here still reject a malformed phone number or password before anything is
            // sent.
            if (!FormValidator.isMobile(phone)) {
                ToastUtils.show("输入的不是手机号码");
            } else if (!FormValidator.isValidPassword(password)) {
                ToastUtils.show("输入密码长度不对或者有非法字符");
            } else {
                //验证验证码是否正确
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mobile", phone);
                jsonObject.addProperty("smsCode", captchaCode);
                jsonObject.addProperty("type", 1);
                registerPresenter.verifyMobileCode(this, "verify", jsonObject);
            }
        }
    }


    /**
     * Written only by refreshRegisterButton from trimmed input text, and read by the click
     * handlers and by onVerifySuccess.
     */
    private String phone;
    private String password;
    private String captchaCode;

    /**
     * 刷新注册按钮显示
     */
    private void refreshRegisterButton() {
        // trim means input of only spaces counts as empty and keeps the button disabled.
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        captchaCode = captchaEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(captchaCode)) {
            registerButton.setClickable(true);
            registerButton.setEnabled(true);
            // Unlike disableRegisterButton, both branches here also swap the background drawable
            // to match the enabled state.
            registerButton.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            registerButton.setClickable(false);
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
        }
    }

    private boolean passwordVisible = false;

    /**
     * 显示或者不显示密码
     */
    private void togglePasswordVisibility() {
        // Starts false, so the first tap switches the field to plain text with
        // HideReturnsTransformationMethod.
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            //显示密码
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordImage.setImageResource(R.mipmap.ic_login_password_display);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordImage.setImageResource(R.mipmap.ic_login_password_hide);
        }
    }

    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        // A null bean gives no feedback at all. A bean without a token shows the success toast but
        // neither stores anything nor navigates.
        if (loginBean != null) {
            ToastUtils.show("注册成功");
            if (!TextUtils.isEmpty(loginBean.token)) {
                //直接登录
                userCache.saveToken(loginBean.token);
                // Copies the mobile, username and user id from userInfo into a new UserBean before
                // saving it through userCache.
                UserBean userBean = new UserBean();
                userBean.setPhoneNumber(loginBean.userInfo.mobile);
                userBean.setUserName(loginBean.userInfo.username);
                userBean.setMemberId(loginBean.userInfo.userId);
                List<RoomBean> roomBeanList = loginBean.userInfo.roomList;
                // A null or empty room list is replaced with a new empty ArrayList, so the saved
                // user always holds a non-null list.
                if (roomBeanList != null && roomBeanList.size() > 0) {
                    //不为空
                    userBean.setRoomList(roomBeanList);
                } else {
                    userBean.setRoomList(new ArrayList<RoomBean>());
                }
                userCache.saveUser(userBean);
                // Runs only after both the token and the user have been saved.
                startMainActivity(this);
            }
        }
    }

    @Override
    public void onError(ApiError.ApiException exception) {
        // Codes 5002, 5003 and 5004 get fixed messages for an already registered number, a wrong
        // code and an expired code. Codes 400 and 1006 use string resources, and any other code
        // shows the exception message.
        switch (exception.getCode()) {
            case 5002:
                ToastUtils.show("手机号已注册");
                break;
            case 5003:
                ToastUtils.show("验证码错误");
                break;
            case 5004:
                ToastUtils.show("验证码失效");
                break;
            case 400:
                ToastUtils.show(getResources().getString(R.string.service_exception));
                break;
            case 1006:
                ToastUtils.show(getResources().getString(R.string.service_out_of_time));
                break;
            default:
                ToastUtils.show(exception.getMessage()+"");
        }
    }

    @Override
    public void onSmsSent() {

    }

    @Override
    public void onSmsError(ApiError.ApiException exception) {
        // An empty or null message is dropped rather than shown as an empty toast.
        if (!TextUtils.isEmpty(exception.getMessage())) {
            ToastUtils.show(exception.getMessage());
        }
    }

    @Override
    public void onVerifySuccess() {
        // Sends the cached fields as they stand when verification returns, so edits made after
        // tapping register are the ones submitted.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("smsCode", captchaCode);
        jsonObject.addProperty("source","android");
        registerPresenter.registerByMobile(this, "doRegister", jsonObject);
    }

    @Override
    public void onVerifyError(ApiError.ApiException exception) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish no longer update captchaButton after the
        // screen is destroyed.
        captchaTimer.cancel();
        super.onDestroy();
    }

    /**
     * 点击注册按钮
     * 1.先验证短信是否有效
     * 2.验证有效后提交注册
     * 3.注册成功后直接登录
     */

}
