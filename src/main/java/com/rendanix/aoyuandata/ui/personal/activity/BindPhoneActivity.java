/*
 * Runs the bind-phone form, where the user fills in a phone number, a password and a verification
 * code. One shared text watcher re-checks all three fields after every edit and enables the bind
 * button only when none of them is blank once trimmed. Tapping the verification-code label starts
 * a one-minute countdown, and the label stays untappable until the countdown ends. A focus
 * listener on each input recolors the divider drawn under that input. initData looks up views in
 * the layout that initView sets, so initView has to run first.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.common.widget.edittext.ClearEditText;

/**
 * 绑定手机页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneInput;
    private ClearEditText passwordInput;
    private ClearEditText captchaInput;
    private TextView captchaRequestView;
    private View phoneDivider, passwordDivider, captchaDivider;
    /**
     * Trimmed copies of the three inputs, overwritten by updateBindButton after every edit to any
     * of them.
     */
    private String password, captcha, phone;
    private Button bindButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void initData() {
        setupTitleBar();
        // These lookups return views from the layout set in initView, which must already be in
        // place when this runs.
        phoneInput = (ClearEditText) findViewById(R.id.et_bind_phone);
        passwordInput = (ClearEditText) findViewById(R.id.et_bind_password);
        captchaInput = (ClearEditText) findViewById(R.id.et_bind_captcha);
        captchaRequestView = (TextView) findViewById(R.id.tv_request_captcha);
        bindButton = (Button) findViewById(R.id.btn_bind_phone);
        captchaRequestView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // One watcher serves all three inputs, so an edit in any field re-evaluates the whole form
        // rather than just the field that changed.
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        captchaInput.addTextChangedListener(textWatcher);

        phoneDivider = findViewById(R.id.view_phone_divide);
        passwordDivider = findViewById(R.id.view_password_divide);
        captchaDivider = findViewById(R.id.view_captcha_divide);

        setupDividerFocus();

        // The form starts disabled because the watcher fires only on edits, and nothing would lock
        // the button before the first keystroke.
        disableBindButton();
    }

    /**
     * Turns off both enabled and clickable, the same pair that updateBindButton toggles; the
     * background is left as the layout sets it.
     */
    private void disableBindButton() {
        bindButton.setEnabled(false);
        bindButton.setClickable(false);
    }

    /**
     * 为输入框焦点状态设置监听器
     */
    private void setupDividerFocus() {
        // Each input gets its own listener, so gaining and losing focus change only the divider
        // under that input.
        phoneInput.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                phoneDivider.setBackgroundColor(Color.parseColor(""));
            }

            @Override
            public void onFocusLost() {
                phoneDivider.setBackgroundColor(Color.parseColor(""));
            }
        });

        passwordInput.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                passwordDivider.setBackgroundColor(Color.parseColor(""));
            }

            @Override
            public void onFocusLost() {
                passwordDivider.setBackgroundColor(Color.parseColor(""));
            }
        });

        captchaInput.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                captchaDivider.setBackgroundColor(Color.parseColor(""));
            }

            @Override
            public void onFocusLost() {
                captchaDivider.setBackgroundColor(Color.parseColor(""));
            }
        });
    }

    private void setupTitleBar() {
        createHeader().setTitle("", R.mipmap.ic_titlebar_back);
    }

    @Override
    public void initBundle() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPermissionResult(int requestCode, String tag, boolean isCreate) {

    }

    // 获取验证码倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(60000 + 60, 1000) {
        // Fires once a second over the 60060 ms total. millisUntilFinished / 1000 is integer
        // division, so the first tick, which comes right at start, shows 60, and later ticks count
        // down from there.
        @Override
        public void onTick(long millisUntilFinished) {
            captchaRequestView.setText("(" + millisUntilFinished / 1000 + "");
            captchaRequestView.setTextColor(Color.parseColor(""));
            // Set on every tick so a second tap cannot restart the timer while it is still
            // running.
            captchaRequestView.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Undoes the setClickable(false) that each tick applied, so a new code can be
            // requested only after the full countdown.
            captchaRequestView.setClickable(true);
            captchaRequestView.setText("");
            captchaRequestView.setTextColor(Color.parseColor(""));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_request_captcha:
                // Starting the countdown is all a captcha tap does in this class; onTick then
                // locks the label.
                countDownTimer.start();
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after any change to any of the three inputs, deletions included, so the button
            // always follows the current contents.
            updateBindButton();
        }
    };

    /**
     * Trims each input before the emptiness test, so a field holding only spaces counts as empty.
     * For example, with phone and code filled but password " ", the password trims to "" and the
     * button stays disabled with the forbidden background.
     */
    private void updateBindButton() {
        phone = phoneInput.getText().toString().trim();
        captcha = captchaInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(captcha) && !TextUtils.isEmpty(password)) {
            bindButton.setClickable(true);
            bindButton.setEnabled(true);
            // The enabled background is applied only here; until the first edit, the disabled look
            // comes from the layout.
            bindButton.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            bindButton.setClickable(false);
            bindButton.setEnabled(false);
            bindButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
        }
    }
}
