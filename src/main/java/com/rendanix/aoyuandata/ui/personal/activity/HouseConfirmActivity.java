/*
 * Collects a certificate type and number, a mobile number and an SMS code to verify either a house
 * owner or a tenant; an "intent_data" extra of 2001 selects tenant mode. A shared text watcher
 * copies the trimmed inputs into fields and enables the confirm button only when all three are
 * non-empty, and both the SMS request and the submission read those fields. Owner submission goes
 * through the presenter's SMS check, and on success onSmsChecked sends the house verification;
 * tenant submission is sent directly. Each result callback opens ContainerActivity with fragment
 * flag 1023 and a string list that submit() starts with the certificate number and mobile,
 * followed by a status code.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.validate.FormValidator;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.edittext.ClearEditText;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.contract.FavoriteContract;
import com.rendanix.aoyuandata.ui.personal.presenter.TenantPresenter;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.Util;

import java.util.ArrayList;

public class HouseConfirmActivity extends BaseActivity implements View.OnClickListener, FavoriteContract.FavoriteView {

    /**
     * Owner-side certificate code, sent as "certificateType" in the house verification. It is set
     * together with tmCardType whenever a type is picked, and its default "001" pairs with the
     * identity card choice and tmCardType "1".
     */
    private String certificateType = "001";
    /**
     * These three hold the trimmed input text and are written only by updateSubmitState. They stay
     * null until the first edit and otherwise reflect the latest keystroke.
     */
    private String certificateNumber;
    private String mobile;
    private String smsCode;

    /**
     * 2001 selects tenant mode for the title, the hint text and the submit path. Any other value,
     * including the default 0 when the extra is absent, means owner mode.
     */
    private int verifyType;

    private ClearEditText creditNumberInput;
    private ClearEditText mobileInput;
    private ClearEditText captchaInput;
    private TextView requestCaptchaView;
    private Button confirmButton;

    private TextView creditTypeView;
    private TextView identityCardView;
    private TextView hongKongMacauCardView;
    private TextView taiwanCardView;
    private TextView passportView;
    private TextView armyNumberView;

    private View creditNumberDivider;
    private View mobileDivider;
    private View captchaDivider;
    private TextView agreeContractText;

    /**
     * Display names from R.array.credentials_type. onClick reads index 0 for the identity card
     * choice through index 4 for the army number choice, so the array order must match those
     * cases.
     */
    private String[] credentialTypes;

    /**
     * Locks the captcha link for about a minute. Ticks come every 1000 ms and the label shows
     * whole seconds by integer division, so 60060 ms displays "(60) S" at the start and counts
     * down from there.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60060, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            requestCaptchaView.setText("("+millisUntilFinished / 1000 +") S");
            requestCaptchaView.setTextColor(Color.parseColor("#c7c7c7"));
            requestCaptchaView.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Restores the clickable link. onSendSmsFailed also calls this directly, because
            // cancel() alone does not run onFinish.
            requestCaptchaView.setClickable(true);
            requestCaptchaView.setText("获取验证码");
            requestCaptchaView.setTextColor(Color.parseColor("#232323"));
        }
    };
    private Dialog typeDialog;
    private String tmCardType = "1"; //租户认证证件类型，不同于业主认证
    /**
     * submit() sets this to [certificate number, mobile], and one result callback then appends a
     * status: "0" plus the request code on house success, "1" on house failure, "2" for a non-zero
     * tenant result, "3" for a zero tenant result. The callbacks only append, so this layout holds
     * only when submit() has cleared the list first.
     */
    private ArrayList<String> intentData = new ArrayList<>();
    private TenantPresenter presenter;


    @Override
    public void initView() {
        setContentView(R.layout.activity_house_confirm);
        // Read here because initData chooses the title and the hint from it; initData assumes this
        // has already run.
        verifyType = getIntent().getIntExtra("intent_data", 0);
    }

    @Override
    public void initData() {
        initTitle();
        creditTypeView = (TextView)findViewById(R.id.tv_choose_credit_type);
        creditNumberInput = (ClearEditText)findViewById(R.id.et_credit_numebr);
        mobileInput = (ClearEditText)findViewById(R.id.et_owner_mobile);
        captchaInput = (ClearEditText) findViewById(R.id.et_confirm_captcha);
        requestCaptchaView = (TextView) findViewById(R.id.tv_request_captcha);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        creditNumberDivider = findViewById(R.id.view_credit_number_divide);
        mobileDivider = findViewById(R.id.view_mobile_divide);
        captchaDivider = findViewById(R.id.view_captcha_divide);
        agreeContractText = (TextView) findViewById(R.id.tv_agree_contract);

        creditTypeView.setOnClickListener(this);
        creditNumberInput.addTextChangedListener(textWatcher);
        mobileInput.addTextChangedListener(textWatcher);
        captchaInput.addTextChangedListener(textWatcher);
        requestCaptchaView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (verifyType == 2001) {
            agreeContractText.setText(R.string.renter_verify_hint);
        } else {
            agreeContractText.setText(R.string.owner_verify_hint);
        }

        bindFocusListeners();
        // The button starts disabled and stays so until updateSubmitState sees all three fields
        // non-empty. updateSubmitState is also what sets the button's background.
        disableSubmit();
    }

    /**
     * Highlights the divider under whichever of the three inputs has focus, and resets it when
     * focus leaves.
     */
    private void bindFocusListeners() {
        creditNumberInput.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                creditNumberDivider.setBackgroundColor(Color.parseColor("#ff9a00"));
            }

            @Override
            public void onFocusLost() {
                creditNumberDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));
            }
        });
        mobileInput.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusGained() {
                mobileDivider.setBackgroundColor(Color.parseColor("#ff9a00"));
            }

            @Override
            public void onFocusLost() {
                mobileDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));
            }
        });
        captchaInput.setOnFoucsChangeListener(new ClearEditText.FocusChangeListener() {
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

    private void disableSubmit() {
        confirmButton.setClickable(false);
        confirmButton.setEnabled(false);
    }

    private void initTitle() {
        HeaderLayout header = createHeader();
        String title = verifyType == 2001 ? "租户认证" : "房屋验证";
        header.setTitle(title, R.mipmap.ic_titlebar_back);
    }

    @Override
    public void initBundle() {
        presenter = new TenantPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialTypes = getResources().getStringArray(R.array.credentials_type);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the captcha view after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }


    @Override
    public void onHouseVerified(Integer requestCode) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1023);
        intentData.add("0");
        intentData.add(requestCode + "");
        intent.putStringArrayListExtra("intent_data", intentData);
        startActivity(intent);
    }

    @Override
    public void onHouseVerifyFailed(ApiError.ApiException e) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1023);
        intentData.add("1");
        intent.putStringArrayListExtra("intent_data", intentData);
        startActivity(intent);

        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
    }

    @Override
    public void onSendSmsFailed(ApiError.ApiException e) {
        // cancel() does not invoke onFinish, so onFinish is called by hand to re-enable the
        // captcha link at once and let the user retry.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
    }

    @Override
    public void onSmsChecked() {
        JsonObject object = new JsonObject();
        object.addProperty("certificateNumber", certificateNumber);
        object.addProperty("certificateType", certificateType);
        object.addProperty("mobile", mobile);
        object.addProperty("smsCode", smsCode);
        presenter.verifyHouse(this, "verify", object);
    }

    /**
     * Tenant path: the same values under the tenant field names, using tmCardType instead of
     * certificateType, with no separate SMS check first.
     */
    private void submitRenterVerify() {
        JsonObject object = new JsonObject();
        object.addProperty("tmCardNo", certificateNumber);
        object.addProperty("tmCardType", tmCardType);
        object.addProperty("tmPhone", mobile);
        object.addProperty("msgCode", smsCode);

        presenter.verifyTenant(this, object);
    }

    @Override
    public void onSmsCheckFailed(ApiError.ApiException e) {
        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
    }

    @Override
    public void onTenantVerified(Integer integer) {
        // A result of 0 goes through goToContainer with status "3"; any other value opens the
        // result screen with status "2".
        if (integer == 0) {
            goToContainer();
        } else {
            Intent intent = new Intent(this, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1023);
            intentData.add("2");
            intent.putStringArrayListExtra("intent_data", intentData);
            startActivity(intent);
        }
    }

    @Override
    public void goToContainer() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1023);
        intentData.add("3");
        intent.putStringArrayListExtra("intent_data", intentData);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_request_captcha:
                // An empty mobile is ignored with no message. The countdown starts before the
                // request and is reset if sending fails.
                if (!TextUtils.isEmpty(mobile)) {
                    if (FormValidator.isMobile(mobile)) {
                        countDownTimer.start();
                        sendSms();
                    } else {
                        ToastUtils.showShort("输入的不是手机号码");
                    }
                }
                break;
            case R.id.tv_choose_credit_type:
                showTypeDialog();
                break;
            case R.id.btn_confirm:
                submit();
                break;
            // Each type choice sets both the owner and the tenant code, shows the matching display
            // name, moves the tick to the chosen option and closes the dialog. The code pairs are
            // 001/1 identity card, 004/3 Hong Kong/Macau, 011/4 Taiwan, 002/2 passport and 003/5
            // army number.
            case R.id.tv_identity_card:
                certificateType = "001";
                tmCardType = "1";
                creditTypeView.setText(credentialTypes[0]);
                markSelected(identityCardView);
                clearSelected(hongKongMacauCardView);
                clearSelected(taiwanCardView);
                clearSelected(passportView);
                clearSelected(armyNumberView);
                dismissTypeDialog();
                break;
            case R.id.tv_hongkong_macau_card:
                certificateType = "004";
                tmCardType = "3";
                creditTypeView.setText(credentialTypes[1]);
                markSelected(hongKongMacauCardView);
                clearSelected(identityCardView);
                clearSelected(taiwanCardView);
                clearSelected(passportView);
                clearSelected(armyNumberView);
                dismissTypeDialog();
                break;
            case R.id.tv_taiwan_card:
                certificateType = "011";
                tmCardType = "4";
                creditTypeView.setText(credentialTypes[2]);
                markSelected(taiwanCardView);
                clearSelected(identityCardView);
                clearSelected(hongKongMacauCardView);
                clearSelected(passportView);
                clearSelected(armyNumberView);
                dismissTypeDialog();
                break;
            case R.id.tv_passport:
                certificateType = "002";
                tmCardType = "2";
                creditTypeView.setText(credentialTypes[3]);
                markSelected(passportView);
                clearSelected(identityCardView);
                clearSelected(taiwanCardView);
                clearSelected(hongKongMacauCardView);
                clearSelected(armyNumberView);
                dismissTypeDialog();
                break;
            case R.id.tv_army_number:
                certificateType = "003";
                tmCardType = "5";
                creditTypeView.setText(credentialTypes[4]);
                markSelected(armyNumberView);
                clearSelected(identityCardView);
                clearSelected(hongKongMacauCardView);
                clearSelected(passportView);
                clearSelected(taiwanCardView);
                dismissTypeDialog();
                break;
        }
    }

    private void sendSms() {
        JsonObject object = new JsonObject();
        object.addProperty("mobile", mobile);
        // The same type value 3 is sent with the SMS check in submit().
        object.addProperty("type", 3);
        presenter.sendSms(this, "sendSms", object);
    }

    private void submit() {
        // Clearing first keeps the callback's status at index 2 of the list passed to
        // ContainerActivity.
        intentData.clear();
        intentData.add(certificateNumber);
        intentData.add(mobile);
        JsonObject object = new JsonObject();
        object.addProperty("mobile", mobile);
        object.addProperty("smsCode", smsCode);
        object.addProperty("type", 3);

        userCache.getChannel();
        // Tenants are verified directly; owners first have their SMS code checked
        if (verifyType == 2001) {
            submitRenterVerify();
        } else {
            presenter.checkSms(this, "verify", object);
        }
        hideKeyboard();
    }

    private void markSelected(TextView view) {
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set to its
        // minimum size first; without them the tick would draw nothing. The tag records the
        // selected state.
        Drawable tick = getResources().getDrawable(R.mipmap.ic_rapairs_tick);
        tick.setBounds(0, 0, tick.getMinimumWidth(), tick.getMinimumHeight());
        view.setCompoundDrawables(null, null, tick, null);
        view.setTag(true);
    }

    private void clearSelected(TextView view) {
        view.setCompoundDrawables(null, null, null, null);
        view.setTag(false);
    }

    private void dismissTypeDialog() {
        // The guard covers the case where no dialog was ever shown. Dismissal is posted 10 ms
        // later on a Handler for the current thread, so it runs after the click handling returns.
        if (typeDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    typeDialog.dismiss();
                }
            }, 10);
        }
    }

    private void showTypeDialog() {
        // A new dialog and new option views are made on every open. The five option fields
        // therefore always point into the latest dialog, and their ticks start empty until
        // selectCurrentType sets one.
        typeDialog = new Dialog(this, R.style.dialog_choose_gender);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_credit_type, null);

        identityCardView = (TextView)view.findViewById(R.id.tv_identity_card);
        identityCardView.setOnClickListener(this);
        hongKongMacauCardView = (TextView)view.findViewById(R.id.tv_hongkong_macau_card);
        hongKongMacauCardView.setOnClickListener(this);
        taiwanCardView = (TextView)view.findViewById(R.id.tv_taiwan_card);
        taiwanCardView.setOnClickListener(this);
        passportView = (TextView)view.findViewById(R.id.tv_passport);
        passportView.setOnClickListener(this);
        armyNumberView = (TextView)view.findViewById(R.id.tv_army_number);
        armyNumberView.setOnClickListener(this);

        typeDialog.setContentView(view);
        Window dialogWindow = typeDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.ChooseGenderDialogAnimation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixed size of 234 by 258 dp, converted to pixels for the window.
        lp.width = Util.dip2px(this, 234.0f);
        lp.height = Util.dip2px(this, 258.0f);
        dialogWindow.setAttributes(lp);

        selectCurrentType();
        typeDialog.show();
    }

    private void selectCurrentType() {
        // Restores the tick from the label text, so these literals must equal the strings in
        // credentialTypes. A label that matches none of them leaves every option unticked.
        switch (creditTypeView.getText().toString()) {
            case "二代身份证":
                markSelected(identityCardView);
                break;
            case "港澳通行证":
                markSelected(hongKongMacauCardView);
                break;
            case "台湾通行证":
                markSelected(taiwanCardView);
                break;
            case "护照":
                markSelected(passportView);
                break;
            case "军照号":
                markSelected(armyNumberView);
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
            updateSubmitState();
        }
    };

    private void updateSubmitState() {
        // Runs after every edit to any of the three inputs, so these fields always hold the
        // current trimmed text. Input made only of whitespace counts as empty.
        certificateNumber = creditNumberInput.getText().toString().trim();
        mobile =mobileInput.getText().toString().trim();
        smsCode = captchaInput.getText().toString().trim();

        if (!TextUtils.isEmpty(certificateNumber) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(smsCode)) {
            confirmButton.setClickable(true);
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            confirmButton.setClickable(false);
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.btn_forbidden_shape);
        }
    }
}
