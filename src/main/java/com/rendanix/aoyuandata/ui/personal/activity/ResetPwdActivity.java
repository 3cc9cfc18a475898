/*
 * Resets a forgotten password in two requests through PasswordPresenter. A tap on the captcha link
 * sends an SMS request for the entered phone. A tap on confirm sends the phone, the SMS code and
 * the new password. Both taps share one click handler that checks the phone first. The presenter
 * reports back through onSmsSent, onPasswordChanged or onError. The layout is set in initView, so
 * initData, which finds the fields, has to run after it.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.view.View;
import android.widget.EditText;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.util.validate.FormValidator;
import com.rendanix.aoyuandata.ui.personal.contract.BindContract;
import com.rendanix.aoyuandata.ui.personal.presenter.PasswordPresenter;
import com.google.gson.JsonObject;

/**
 * 找回密码: an SMS code is sent to the phone, then the code and the new password are submitted.
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener, BindContract.BindView {

    private EditText phoneEdit, captchaEdit, passwordEdit;
    private PasswordPresenter presenter;

    @Override
    public void initBundle() {
        presenter = new PasswordPresenter(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_reset_pwd);
    }

    @Override
    public void initData() {
        createHeader().setTitle("找回密码", R.mipmap.ic_titlebar_back);
        phoneEdit = viewHolder.find(R.id.et_phone);
        captchaEdit = viewHolder.find(R.id.et_captcha);
        passwordEdit = viewHolder.find(R.id.et_password);
        viewHolder.setOnClickListener(R.id.tv_request_captcha, this);
        viewHolder.setOnClickListener(R.id.btn_confirm, this);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", phone);
        // Both requests carry this type, and the password change adds its fields to the same
        // object.
        jsonObject.addProperty("type", "2");
        // The phone check comes first, so neither button sends anything for a bad number; for
        // example, "12345" only shows the toast.
        if (!FormValidator.isMobile(phone)) {
            ToastUtils.showShort("输入的不是手机号码");
        } else if (v.getId() == R.id.tv_request_captcha) {
            presenter.sendSms(this, "sendSms", jsonObject);
        } else if (!FormValidator.isValidPassword(password)) {
            ToastUtils.showShort("输入密码长度不对或者有非法字符");
        } else {
            jsonObject.addProperty("smsCode", captchaEdit.getText().toString().trim());
            jsonObject.addProperty("password", password);
            presenter.changePassword(this, "changePassword", jsonObject);
        }
    }

    @Override
    public void onSmsSent() {
        ToastUtils.showShort("验证码已发送");
    }

    @Override
    public void onPasswordChanged() {
        ToastUtils.showShort("密码修改成功");
        // The screen closes only after the server confirms the change; on an error it stays open
        // for another try.
        finish();
    }

    @Override
    public void onError(ApiError.ApiException error) {
        // Appending "" turns a null message into the text "null" rather than passing null on.
        ToastUtils.showShort(error.getMessage() + "");
    }
}
