/*
 * Asks the server for a repair's payment status and shows it under the service cost, then lets the
 * user return to the repair's details. initBundle reads the bean, initView keeps the body view,
 * and initData sends the request with the repair id. setPayResult then fills the body when
 * RepairPayPresenter answers, so both the bean and the body must exist before that answer arrives.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.bean.property.PayResultBean;
import com.rendanix.aoyuandata.ui.personal.contract.PayResultContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RepairPayPresenter;

/**
 * 支付结果: shows the repair's payment status as the server has it (getRepairPayStatus); "完成"
 * goes back to the repair's details.
 */
public class RepairPaymentResultActivity extends BaseActivity implements View.OnClickListener, PayResultContract.PayResultView {
    private RepairDetailBean detail;
    /**
     * Kept because setPayResult writes into it later, after the request returns; the body stays
     * empty until then.
     */
    private TextView body;

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_repair_state);
        detail = (RepairDetailBean) getIntent().getSerializableExtra("mDetailBean");
    }

    @Override
    public void initView() {
        createHeader().setTitle("支付结果", R.mipmap.ic_titlebar_back);
        body = (TextView) findViewById(R.id.tv_state_body);
        TextView done = (TextView) findViewById(R.id.tv_bottom);
        done.setText("完成");
        done.setOnClickListener(this);
    }

    @Override
    public void initData() {
        JsonObject params = new JsonObject();
        // The id is sent as a string; for example, id 42 becomes "42".
        params.addProperty("repairId", String.valueOf(detail.id));
        new RepairPayPresenter(this).loadRepairPayStatus(this, params);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void setPayResult(PayResultBean result) {
        body.setText("维修费用：" + detail.serviceCost + "\n" + result.desc);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, RepairDetailsActivity.class);
        intent.putExtra("REPAIRCODE", detail.repairCode);
        // If a RepairDetailsActivity is already in the task, CLEAR_TOP closes the screens above it
        // instead of stacking a second copy on top, and finish() also removes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
