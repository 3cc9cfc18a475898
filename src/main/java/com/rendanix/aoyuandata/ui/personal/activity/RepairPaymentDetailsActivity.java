/*
 * Shows a repair's service cost, read from the Serializable extra "mDetailBean", and offers a pay
 * button that opens PaymentOrderActivity with the same bean. The boolean extra "isPayRepairMoney"
 * decides whether the button is shown. initView relies on initBundle having already stored the
 * bean, and it throws if the bean is missing.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;

/**
 * 费用明细: the repair's cost ("mDetailBean"); unless "isPayRepairMoney" says it is paid, it leads to
 * PaymentOrderActivity.
 */
public class RepairPaymentDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RepairDetailBean detail;
    private boolean paid;

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_repair_state);
        detail = (RepairDetailBean) getIntent().getSerializableExtra("mDetailBean");
        // An absent extra counts as unpaid, so the pay button is shown.
        paid = getIntent().getBooleanExtra("isPayRepairMoney", false);
    }

    @Override
    public void initView() {
        createHeader().setTitle("费用明细", R.mipmap.ic_titlebar_back);
        ((TextView) findViewById(R.id.tv_state_body)).setText("维修费用：" + detail.serviceCost + (paid ? "（已支付）" : ""));
        TextView pay = (TextView) findViewById(R.id.tv_bottom);
        pay.setText("去支付");
        // GONE, not INVISIBLE, so a paid repair leaves no empty space where the button was.
        pay.setVisibility(paid ? View.GONE : View.VISIBLE);
        pay.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PaymentOrderActivity.class);
        // The next screen gets the bean under the same key, so both screens read the repair the
        // same way.
        intent.putExtra("mDetailBean", detail);
        startActivity(intent);
    }
}
