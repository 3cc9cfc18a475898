/*
 * Reports a failed payment with a retry button. The button only finishes this screen, so the user
 * lands back on the activity that started it. No extras are read and no request is made.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.view.View;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;

/**
 * 支付失败: closing it returns to PaymentOrderActivity, which stays open below for another try.
 */
public class RepairPaymentFailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_repair_state);
    }

    @Override
    public void initView() {
        createHeader().setTitle("支付失败", R.mipmap.ic_titlebar_back);
        ((TextView) findViewById(R.id.tv_state_body)).setText("支付失败");
        TextView retry = (TextView) findViewById(R.id.tv_bottom);
        retry.setText("重新支付");
        retry.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void onClick(View v) {
        // Retry starts no payment itself; popping this screen hands the next attempt to the screen
        // beneath.
        finish();
    }
}
