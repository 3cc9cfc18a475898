/*
 * Lets the user pay a repair order's service cost with Alipay or WeChat Pay and routes to a result
 * page. The RepairDetailBean passed under mDetailBean supplies the cost shown and the order id
 * handed to the chosen pay helper. That helper reports back through the PayCallback methods here.
 * Success opens the payment result page and finishes, while failure opens the failure page. Back,
 * from the header or the key, asks for confirmation and, if confirmed, goes to the repair details
 * page.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.pay.AliPayHelper;
import com.rendanix.aoyuandata.common.pay.PayCallback;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.wxapi.PayStatus;
import com.rendanix.aoyuandata.wxapi.WechatPayHelper;

public class PaymentOrderActivity extends BaseActivity implements View.OnClickListener, PayCallback {
    private HeaderLayout headerLayout;
    /**
     * Null when the intent carries no bean; initData then leaves the cost text as laid out.
     */
    private RepairDetailBean repairDetail;
    private TextView serviceCostText;
    private RelativeLayout aliLayout;
    private RelativeLayout wechatLayout;
    private TextView confirmButton;
    private ImageView aliCheck;
    private ImageView wechatCheck;
    private Intent intent;
    /**
     * Created while the activity is constructed, so it posts to the main thread; it is used only
     * to reset failGuard.
     */
    private Handler handler = new Handler();
    private Dialog dialog2;
    /**
     * 0 lets a failure open the failure page; 1 blocks that until the reset posted one second
     * later runs.
     */
    private int failGuard = 0;


    @Override
    public void initView() {
        setContentView(R.layout.activity_payment_order);
        repairDetail = (RepairDetailBean) getIntent().getSerializableExtra("mDetailBean");
    }

    @Override
    public void initData() {
        initHeader2();
        aliCheck = (ImageView) findViewById(R.id.image_rapairs_ali);
        wechatCheck = (ImageView) findViewById(R.id.image_rapairs_weixin);
        confirmButton = (TextView) findViewById(R.id.tv_pay_confirm);
        aliLayout = (RelativeLayout) findViewById(R.id.pay_use_ali);
        wechatLayout = (RelativeLayout) findViewById(R.id.pay_use_wenxin);
        serviceCostText = (TextView) findViewById(R.id.tv_service_cost);

        confirmButton.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        if (repairDetail != null) {
            serviceCostText.setText(repairDetail.serviceCost);
        }
    }

    private void initHeader2() {
        headerLayout = createHeader();
        headerLayout.setTitle("支付订单",
                R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_callserviceman, null, false);
        builder.setView(inflate);
        // A fresh dialog replaces dialog2 on each call, so the tv_no and tv_yes handlers dismiss
        // only the latest one.
        dialog2 = builder.create();
        TextView cleanExchange1 = (TextView) inflate.findViewById(R.id.tv_no);
        TextView cleanExchange2 = (TextView) inflate.findViewById(R.id.tv_yes);
        TextView cleanExchange3 = (TextView) inflate.findViewById(R.id.tv_dialog_body);
        cleanExchange3.setText("未支付是否退出");
        cleanExchange1.setOnClickListener(this);
        cleanExchange2.setOnClickListener(this);
        dialog2.show();
        Window window = dialog2.getWindow();
        WindowManager.LayoutParams attDialog = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width and height are set after show(), fixing the dialog at 240 by 160 dp converted to
        // pixels for this screen.
        attDialog.width = Utils.dpToPx(this, 240.0F);
        attDialog.height = Utils.dpToPx(this, 160.0F);
        window.setAttributes(attDialog);

    }

    @Override
    public void initBundle() {

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_confirm:
                // The clickable state of the check icons marks the chosen payment method
                if (!wechatCheck.isClickable() && !aliCheck.isClickable()) {
                    ToastUtils.showShort("请选择支付方式");

                } else {
                    // Alipay is tested first, so it wins if both icons are clickable. Both helpers
                    // get the order id as text, so id 57 becomes "57".
                    if (aliCheck.isClickable()) {
                        AliPayHelper mAliPay = new AliPayHelper(this);
                        mAliPay.startPay(String.valueOf(repairDetail.id), this);
                    } else if (wechatCheck.isClickable()) {
                        WechatPayHelper mWechatPay = new WechatPayHelper(this);
                        mWechatPay.startPay(String.valueOf(repairDetail.id), this);

                    }
                }
                break;
            case R.id.pay_use_ali:
                // Each row tap marks its own icon clickable and selected and clears the other, so
                // after any tap exactly one method is marked.
                aliCheck.setClickable(true);
                aliCheck.setImageResource(R.mipmap.ic_hooked_selected);
                wechatCheck.setImageResource(R.mipmap.ic_hooked);
                wechatCheck.setClickable(false);
                break;
            case R.id.pay_use_wenxin:
                wechatCheck.setClickable(true);
                wechatCheck.setImageResource(R.mipmap.ic_hooked_selected);
                aliCheck.setImageResource(R.mipmap.ic_hooked);
                aliCheck.setClickable(false);
                break;
            case R.id.tv_no:
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                break;
            case R.id.tv_yes:
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                Intent intent = new Intent(this, RepairDetailsActivity.class);
                intent.putExtra("REPAIRCODE", repairDetail.repairCode);
                intent.putExtra("AGREEDISCLAIMER", true);
                // With CLEAR_TOP, if a RepairDetailsActivity is already in the task, every
                // activity above it is closed, this one included. This branch does not call finish
                // itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;

        }

    }


    @Override
    public void onPaySuccess(String result) {
        // The same bean travels on under mDetailBean, and finishing keeps this page out of the
        // back stack.
        intent = new Intent(this, RepairPaymentResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mDetailBean", repairDetail);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPayResult(String result, PayStatus status) {
        // Only PAY_FAILURE is handled; other statuses leave the screen as it is, so a method can
        // be chosen again.
        if (status == PayStatus.PAY_FAILURE) {
            // Open the failure page only once per second
            if (failGuard == 0) {
                failGuard++;
                intent = new Intent(this, RepairPaymentFailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mDetailBean", repairDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                // Example: failures at 0 ms and 400 ms open one failure page; a failure at 1200 ms
                // opens another, since the reset ran at about 1000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        failGuard = 0;
                    }
                }, 1000);

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are ignored, so one press builds one dialog. false is
        // returned for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
        }


        return false;
    }


}
