/*
 * Runs the login screen: phone-and-password login through LoginPresenter, plus QQ and WeChat login
 * through the UMShareAPI SDK. Typing in any field re-runs refreshLoginButton to enable or disable
 * the button. A click or Enter runs updateCaptchaVisibility and then attemptLogin, and the
 * presenter answers through onLoginSuccess or onLoginError. The shared counter loginFailCount
 * decides whether a captcha shown inside the screen must also match before a request is sent.
 * Third-party login goes from startThirdPartyLogin through authListener to thirdPartyLogin. If
 * that call fails, the profile fields captured from the SDK are handed to another screen.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.usercenter.LoginBean;
import com.rendanix.aoyuandata.bean.usercenter.ThridLoginBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.strings.CaptchaManager;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.validate.FormValidator;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.widget.edittext.ClearEditText;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.contract.ThirdLoginContract;
import com.rendanix.aoyuandata.ui.personal.presenter.LoginPresenter;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own click handler and as the view side of ThirdLoginContract, so presenter results
 * arrive as the callback methods below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ThirdLoginContract.ThirdLoginView {

    private HeaderLayout headerLayout;
    private ClearEditText phoneEdit;
    private ClearEditText passwordEdit;
    private Button loginButton;
    private Button weixinButton;
    private Button qqButton;
    private ImageView showPasswordImage;
    private TextView quickRegisterText;
    private TextView passwordLostText;
    /**
     * Holds the trimmed value read by attemptLogin, which onLoginSuccess later stores as the
     * user's phone number.
     */
    private String phone;
    private String password;
    private LinearLayout captchaContainer;
    private ClearEditText captchaEdit;
    private ImageView captchaImage;
    private ImageView refreshCaptchaImage;
    /**
     * Holds the trimmed captcha text from the last attemptLogin call, compared there
     * case-insensitively with the CaptchaManager code.
     */
    private String captchaCode;
    private LoginPresenter loginPresenter;
    /**
     * Set in authListener.onComplete from the SDK profile map and read by onThirdLoginError; it
     * and the next four fields stay null until a profile callback arrives.
     */
    private String openId;
    private String profileImageUrl;
    private String gender;
    private String channelCode;
    private String channelName;
    private View captchaDivider;
    /**
     * Counts failed attempts and never goes down in this class: onLoginError adds one for code
     * 5001 and attemptLogin adds one for a wrong captcha. Any value above 3 puts the screen in
     * captcha mode.
     */
    private int loginFailCount = 0;
    private View phoneDivider;
    private View passwordDivider;

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {
        setupHeader();

        phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
        passwordEdit = (ClearEditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        weixinButton = (Button) findViewById(R.id.btn_login_weixin);
        qqButton = (Button) findViewById(R.id.btn_login_qq);
        showPasswordImage = (ImageView) findViewById(R.id.iamge_show_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        quickRegisterText = (TextView) findViewById(R.id.tv_quick_register);
        passwordLostText = (TextView) findViewById(R.id.tv_password_lost);
        captchaEdit = (ClearEditText) findViewById(R.id.et_captcha);
        captchaImage = (ImageView) findViewById(R.id.image_captcha);
        refreshCaptchaImage = (ImageView) findViewById(R.id.image_refresh_captcha);
        captchaContainer = (LinearLayout) findViewById(R.id.captcha_container);
        phoneDivider = findViewById(R.id.view_phone_divide);
        passwordDivider = findViewById(R.id.view_password_divide);
        captchaDivider = findViewById(R.id.view_captcha_divide);

        // All three fields share one watcher, so an edit in any of them re-checks the button
        // state.
        phoneEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        captchaEdit.addTextChangedListener(inputWatcher);
        // Only the password field handles Enter, so Enter from the phone field does not start a
        // login.
        passwordEdit.setOnKeyListener(keyListener);
        
        loginButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        showPasswordImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        quickRegisterText.setOnClickListener(this);
        passwordLostText.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        refreshCaptchaImage.setOnClickListener(this);

        // Starts the button disabled; it is only enabled once inputWatcher sees the required
        // fields filled. The background is not changed here.
        disableLoginButton();
        bindFocusListeners();
    }

    /**
     * While a field has focus its divider line takes the highlight color, and it goes back to the
     * neutral color when focus leaves.
     */
    private void bindFocusListeners() {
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

    private void disableLoginButton() {
        loginButton.setClickable(false);
        loginButton.setEnabled(false);
    }

    private void setupHeader() {
        headerLayout = (HeaderLayout) findViewById(R.id.title_bar);
        headerLayout.setTitle("登录", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are empty because the button state
     * depends only on the final text.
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
            refreshLoginButton();
        }
    };

    /**
     * Enables the button only when each required trimmed field is non-empty, and swaps the
     * background to match. For example, with loginFailCount 4, a phone, a password and an empty
     * captcha, the button stays disabled. With loginFailCount 3 the captcha is ignored.
     */
    private void refreshLoginButton() {
        // After more than three failed logins the captcha must be filled in as well
        if (loginFailCount > 3) {
            if (TextUtils.isEmpty(captchaEdit.getText().toString().trim())
                    || TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                    || TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
            } else {
                loginButton.setClickable(true);
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(R.drawable.selector_btn_login);
            }
        } else {
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                    || TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
            } else {
                loginButton.setClickable(true);
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(R.drawable.selector_btn_login);
            }
        }

    }

    /**
     * Lets the keyboard's Enter act like the login button, but only checks phone and password, not
     * the captcha field.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideKeyboard();
                if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    updateCaptchaVisibility();
                    attemptLogin();
                }
                // Enter ACTION_DOWN is consumed even when fields are empty, so no newline or other
                // default handling happens; other keys fall through by returning false.
                return true;
            }
            return false;
        }
    };
    private boolean passwordVisible = false;

    @Override
    public void initBundle() {
        // Creates the presenter that attemptLogin and authListener call; a login before this runs
        // would hit a null presenter.
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        // Nothing happens unless the response carries a non-empty token. loginBean.userInfo is
        // read without a null check.
        if (loginBean != null) {
            ToastUtils.showShort("登陆成功");
            String token = loginBean.token;
            if (!TextUtils.isEmpty(token)) {
                // The token is written both to Prefs under "token" and to userCache.
                Prefs.putString("token", token);
                userCache.saveToken(token);
                // Reuses any cached user so fields not set here survive, or starts from a new
                // UserBean.
                UserBean userBean = userCache.getUser();
                if (userBean == null) {
                    userBean = new UserBean();
                }
                userBean.setPhoneNumber(phone);
                userBean.setUserName(loginBean.userInfo.username);
                userBean.setMemberId(loginBean.userInfo.userId);
                userBean.rendanixMemberId = loginBean.rendanixMemberId;
                userBean.rendanixToken = loginBean.rendanixToken;
                // A null or empty roomList is replaced by an empty ArrayList, so the saved user
                // always has a non-null list.
                if (loginBean.userInfo.roomList != null && loginBean.userInfo.roomList.size() > 0) {
                    userBean.setRoomList(loginBean.userInfo.roomList);
                } else {
                    userBean.setRoomList(new ArrayList<>());
                }
                userCache.saveUser(userBean);
                // Without the "intent_from" extra the main screen is opened; with it the activity
                // just finishes and returns to whoever started it.
                if (!getIntent().hasExtra("intent_from")) {
                    startMainActivity(this);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onLoginError(ApiError.ApiException e) {
        // Maps server error codes to toasts; unknown codes share the message of code 1006.
        switch (e.getCode()) {
            case 5003:
                ToastUtils.showShort(getResources().getString(R.string.captcha_error));
                break;
            case 5004:
                ToastUtils.showShort(getResources().getString(R.string.captcha_invalid));
                break;
            case 400:
                ToastUtils.showShort(getResources().getString(R.string.service_exception));
                break;
            case 1006:
                ToastUtils.showShort(getResources().getString(R.string.service_out_of_time));
                break;
            case 5001:
                ToastUtils.showShort(getResources().getString(R.string.password_error));
                // Only code 5001 adds to loginFailCount, so only that code moves the screen toward
                // captcha mode.
                loginFailCount += 1;
                break;
            case 5006:
                ToastUtils.showShort(getResources().getString(R.string.mobile_not_registed));
                break;
            default:
                ToastUtils.showShort(getResources().getString(R.string.service_out_of_time));
                break;
        }
    }

    @Override
    public void onThirdLoginSuccess(ThridLoginBean loginBean) {
        if (loginBean != null) {
            String token = loginBean.token;
            // Unlike onLoginSuccess, the user is saved and the main screen opened even when the
            // token is empty. loginBean.userInfo and userThird are read without null checks.
            if (!TextUtils.isEmpty(token)) {
                userCache.saveToken(token);
            }
            UserBean userBean = userCache.getUser();
            if (userBean == null) {
                userBean = new UserBean();
            }
            userBean.setPhoneNumber(loginBean.userInfo.mobile);
            userBean.setUserName(loginBean.userInfo.name);
            userBean.setGender(loginBean.userInfo.userThird.gender);
            userBean.setThirdAvatarUrl(loginBean.userInfo.userThird.iconUrl);
            userBean.setMemberId(loginBean.userInfo.userId);

            userBean.rendanixToken = loginBean.rendanixToken;
            userBean.rendanixMemberId = loginBean.rendanixMemberId;

            userCache.saveUser(userBean);
            startMainActivity(this);
        }
    }

    @Override
    public void onThirdLoginError(ApiError.ApiException e) {
        // When third-party login fails, opens ContainerActivity with fragment_flag 1022 and passes
        // along the captured third-party profile.
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1022);
        // The receiver reads this list by position, so the order channelCode, openId,
        // profileImageUrl, gender, channelName must be kept.
        ArrayList<String> data = new ArrayList<>();
        data.add(channelCode);
        data.add(openId);
        data.add(profileImageUrl);
        data.add(gender);
        data.add(channelName);
        intent.putStringArrayListExtra("third", data);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamge_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.image_captcha:
            case R.id.image_refresh_captcha:
                // Both the captcha image and the refresh icon get a fresh bitmap from
                // CaptchaManager.
                captchaImage.setImageBitmap(CaptchaManager.getInstance().getCaptchaBitmap());
                break;
            case R.id.btn_login:
                // Captcha visibility is updated before attemptLogin, so on the first press after
                // the fourth failure the captcha appears before the check runs.
                updateCaptchaVisibility();
                attemptLogin();
                break;
            case R.id.tv_quick_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_password_lost:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.btn_login_qq:
            case R.id.btn_login_weixin:
                startThirdPartyLogin(v);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the captcha row and divider when loginFailCount is above 3 and hides them otherwise.
     * The extra work at exactly 4 runs once: the next attemptLogin raises the count on any
     * mismatch, and after the next 5001 it never comes back to 4.
     */
    private void updateCaptchaVisibility() {
        if (loginFailCount > 3) {
            captchaContainer.setVisibility(View.VISIBLE);
            // At count 4 the button is disabled and a first captcha bitmap is loaded. The same
            // press still goes on to attemptLogin, where an empty captcha mismatches and raises
            // the count to 5.
            if (loginFailCount == 4) {
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
                captchaImage.setImageBitmap(CaptchaManager.getInstance().getCaptchaBitmap());
            }
            captchaDivider.setVisibility(View.VISIBLE);
        } else {
            captchaContainer.setVisibility(View.GONE);
            captchaDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the phone format first, then the password, and reports only the first failure. Once
     * loginFailCount is above 3, the request is only sent after the captcha matches.
     */
    private void attemptLogin() {
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        captchaCode = captchaEdit.getText().toString().trim();
        if (!FormValidator.isMobile(phone)) {
            ToastUtils.showShort("输入的不是手机号码");
        } else if (!FormValidator.isValidPassword(password)) {
            ToastUtils.showShort("输入密码长度不对或者有非法字符");
        } else {
            if (loginFailCount > 3) {
                // Matches ignoring case. For example, typing "ab3k" passes when CaptchaManager
                // holds "AB3K". The captcha text itself is not added to the request.
                if (captchaCode.equalsIgnoreCase(CaptchaManager.getInstance().getCaptchaCode())) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("loginName", phone);
                    jsonObject.addProperty("password", password);
                    loginPresenter.login(this, jsonObject);
                } else {
                    ToastUtils.showShort("验证码输入错误");
                    // A wrong captcha counts as a failure too, which keeps the screen in captcha
                    // mode.
                    loginFailCount++;
                }
            } else {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("loginName", phone);
                jsonObject.addProperty("password", password);
                loginPresenter.login(this, jsonObject);
            }
        }
    }

    /**
     * Plays the click animation, then asks the SDK for authorization and the platform profile with
     * the same listener; ids other than the two buttons do nothing.
     */
    private void startThirdPartyLogin(View v) {
        AnimationUtils2.animateClick(v, null);
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        if (v.getId() == R.id.btn_login_qq) {
            // Both calls report to authListener, which ignores every action except
            // ACTION_GET_PROFILE, so the login request is built only from the profile result.
            mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
        } else if (v.getId() == R.id.btn_login_weixin) {
            mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
        }
    }

    private UMAuthListener authListener = new

            UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // Results other than the profile fetch, such as the doOauthVerify completion,
                    // return early without a toast.
                    if (action != UMAuthListener.ACTION_GET_PROFILE) {
                        return;
                    }
                    ToastUtils.showShort("第三方授权成功");
                    if (data != null) {
                        openId = data.get("openid");
                        profileImageUrl = data.get("profile_image_url");
                        gender = data.get("gender");
                        // channel stays 0 for any platform other than QQ or WeChat. In that case
                        // channelCode and channelName keep whatever a previous callback stored.
                        int channel = 0;
                        if (platform == SHARE_MEDIA.QQ) {
                            channelCode = "6";
                            channelName = "qq";
                            channel = 1;
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            channelCode = "8";
                            channelName = "weixin";
                            channel = 2;
                        }
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("channel", channel);
                        jsonObject.addProperty("openId", openId);
                        // Sends only channel and openId with the "valid" argument; the other
                        // captured fields are kept for onThirdLoginError.
                        loginPresenter.thirdPartyLogin(LoginActivity.this, "valid", jsonObject);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    // onError and onCancel only show a toast; no login request is made and the
                    // stored third-party fields are unchanged.
                    ToastUtils.showShort("第三方授权失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    ToastUtils.showShort("取消第三方登录");
                }
            };

    /**
     * Flips passwordVisible and switches between plain and masked text, with the icon changed to
     * match.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordImage.setImageResource(R.mipmap.ic_login_password_display);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordImage.setImageResource(R.mipmap.ic_login_password_hide);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so the SDK receives the outcome of the QQ
        // or WeChat authorization it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
