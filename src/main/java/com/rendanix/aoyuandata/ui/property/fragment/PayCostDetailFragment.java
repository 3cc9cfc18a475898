/*
 * Read-only detail screen for a single payment record. The record is taken from the host
 * activity's intent in initView, and initListener formats its amount, serial number, address,
 * time, record type and pay type into the layout. No presenter is used, and nothing is loaded
 * after the screen is shown.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.PayCostRecordBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.dates.DateUtils;

import java.text.DecimalFormat;

public class PayCostDetailFragment extends BaseFragment {
    private PayCostRecordBean.DatalistEntity payCostRecord;

    public static PayCostDetailFragment newInstance() {
        return new PayCostDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return View.inflate(getActivity(), R.layout.fragment_paycost_details, null);
    }

    @Override
    public void initView() {
        Intent intent = activity.getIntent();
        // The record is read from the activity's intent under "intent_data", not from fragment
        // arguments. A missing extra leaves it null.
        payCostRecord = (PayCostRecordBean.DatalistEntity) intent.getSerializableExtra("intent_data");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {
        initHeader();
        // With no record, the text views keep whatever the layout defines.
        if (payCostRecord != null) {
            // The pattern always gives two decimals and at least one integer digit. For example, 5
            // shows as "¥5.00" and 1234.5 shows as "¥1234.50".
            DecimalFormat df = new DecimalFormat("##0.00");
            viewHolder.setText(R.id.paycost_details_money, "¥" + df.format(payCostRecord.payMoney));
            viewHolder.setText(R.id.paycost_details_serial_number, payCostRecord.payNumber);
            viewHolder.setText(R.id.paycost_details_address, payCostRecord.roomAddress);
            String time= DateUtils.formatDate("yyyy-MM-dd HH:mm:ss",payCostRecord.payTime);
            viewHolder.setText(R.id.paycost_details_fee_time,time);
            // Concatenating with "" turns the record type and pay type into strings before they
            // are displayed as they are.
            viewHolder.setText(R.id.paycost_details_type, payCostRecord.recordType + "");
            viewHolder.setText(R.id.paycost_details_pay_type,payCostRecord.payType+"");
        }
    }

    private void initHeader() {
        HeaderLayout mHeaderLayout = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        //设置标题和左上角的返回按钮
        mHeaderLayout.setTitle("缴费详情", R.mipmap.ic_back);
        //设置返回按钮的监听事件
        mHeaderLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // interceptBack is consulted first, and the activity is finished only when it
                // returns false.
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }
}
