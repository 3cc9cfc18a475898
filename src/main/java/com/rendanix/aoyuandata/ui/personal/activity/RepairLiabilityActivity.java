/*
 * Shows the quoted repair cost from the passed RepairDetailBean, with an agree button. A tap sends
 * the repairCode to agreeCost. Only on success does it open PaymentOrderActivity with the same
 * bean and finish, so going back skips this screen. A failure leaves the screen as it is, and the
 * button can be tapped again.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.ui.personal.contract.StateContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RepairCostPresenter;

/**
 * 免责: the quoted repair cost ("mDetailBean") is agreed (agreeCost) before it can be paid.
 */
public class RepairLiabilityActivity extends BaseActivity implements View.OnClickListener, StateContract.StateView {
    private RepairDetailBean detail;

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_repair_state);
        // The bean arrives under "mDetailBean" and is passed on unchanged under the same key.
        detail = (RepairDetailBean) getIntent().getSerializableExtra("mDetailBean");
    }

    @Override
    public void initView() {
        createHeader().setTitle("维修免责", R.mipmap.ic_titlebar_back);
        ((TextView) findViewById(R.id.tv_state_body)).setText("维修费用：" + detail.serviceCost);
        TextView agree = (TextView) findViewById(R.id.tv_bottom);
        agree.setText("同意");
        agree.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void onClick(View v) {
        JsonObject params = new JsonObject();
        params.addProperty("repairCode", detail.repairCode);
        // A new presenter is made on every tap, so each tap sends its own request.
        new RepairCostPresenter(this).agreeCost(this, params);
    }

    @Override
    public void onAgreeSuccess() {
        Intent intent = new Intent(this, PaymentOrderActivity.class);
        intent.putExtra("mDetailBean", detail);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAgreeError() {
    }
}
