/*
 * A bottom-anchored dialog for prepaying a monthly fee. It shows the monthly price, the chosen
 * number of months (3 at start) and their product as the total. Tapping the months row swaps it
 * for a wheel picker, and confirming the wheel maps the picked label to a month count and
 * recomputes the total. The pay button checks the room and the month count, then opens
 * ContainerActivity with the payment extras. While the wheel is visible, both dismiss() and Back
 * only hide the wheel, so closing takes a second step.
 */
package com.rendanix.aoyuandata.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.wheel.ArrayWheelAdapter;
import com.rendanix.aoyuandata.wheel.WheelView;

import java.text.DecimalFormat;

/**
 * 预缴费pop dialog
 *
 */

public class AdvancePayDialog extends Dialog implements View.OnClickListener {

    private RoomBean room;
    private double price;
    /**
     * Starts at 3, matching the "3个月" label; only the wheel confirmation changes it.
     */
    private int months = 3;

    /**
     * Wheel labels, whose order must match the index-to-months switch in onClick: 0 gives 1, 1
     * gives 3, 2 gives 6 and 3 gives 12.
     */
    private static final String [] MONTH_OPTIONS = new String[]{
            "1个月",
            "3个月",
            "6个月",
            "12个月"
    };

    private LinearLayout monthsLayout;
    private RelativeLayout wheelLayout;
    private WheelView wheelView;
    /**
     * True between the wheel's scroll start and finish callbacks; confirming is refused meanwhile,
     * because the current item may not have settled.
     */
    private boolean scrolling;

    private TextView titleView;
    private TextView monthsView;
    private TextView totalView;
    private ResultCallback resultCallback;

    public AdvancePayDialog(Activity context, ResultCallback callback, double price, RoomBean room) {
        super(context);

        this.resultCallback = callback;
        this.price = price;
        this.room = room;

        LayoutInflater in = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View content = in.inflate(R.layout.dialog_advance_pay, null);

        // 装载view
        ViewFlipper flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        DecimalFormat format = new DecimalFormat("##0.00");

        titleView = (TextView)content.findViewById(R.id.dialog_title);
        // The price shows with two decimals, so 85.5 becomes 85.50.
        titleView.setText("每月费用：" + format.format(price) + "元");

        content.findViewById(R.id.dialog_advance_months_layout).setOnClickListener(this);
        monthsView = (TextView)content.findViewById(R.id.dialog_advance_months);
        monthsView.setText(months + "个月");
        totalView = (TextView)content.findViewById(R.id.dialog_pay_all_money);
        // The first total uses the default 3 months: 85.5 × 3 gives 256.50.
        updateTotal(price * months);

        content.findViewById(R.id.dialog_pay_btn_sure).setOnClickListener(this);

        monthsLayout = (LinearLayout)content.findViewById(R.id.dialog_advance_layout);
        wheelLayout = (RelativeLayout)content.findViewById(R.id.dialog_advance_selector);

        content.findViewById(R.id.wheel_cancel).setOnClickListener(this);
        content.findViewById(R.id.wheel_submit).setOnClickListener(this);

        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<>(context, MONTH_OPTIONS);

        wheelView = (WheelView)content.findViewById(R.id.wheel_one);
        wheelView.setOnWheelScrollListener(new WheelView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
            }
        });
        wheelView.setCyclic(false);
        wheelView.setViewAdapter(monthAdapter);

        // 设置flipper
        flipper.addView(content);
        flipper.setFlipInterval(0);

        // The content is as wide as the screen and only as tall as it needs, and the bottom
        // gravity puts it along the lower edge.
        setContentView(flipper, new ViewGroup.LayoutParams(AppSession.getInstance(getContext()).getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.touming));
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_advance_months_layout:
                showWheel();
                break;
            case R.id.wheel_cancel:
                hideWheel();
                break;
            case R.id.wheel_submit:
                if (scrolling){
                    ToastUtils.showShort("正在滚动,请稍后");
                    return;
                }
                hideWheel();
                // The index is read after hideWheel. An index of 4 or more leaves the label,
                // months and total unchanged. For example, index 2 shows the third label, sets
                // months to 6 and the total to price × 6.
                int index = wheelView.getCurrentItem();
                if (index < MONTH_OPTIONS.length) {
                    monthsView.setText(MONTH_OPTIONS[index]);

                    switch (index){
                        case 0:
                            months = 1;
                            break;
                        case 1:
                            months = 3;
                            break;
                        case 2:
                            months = 6;
                            break;
                        case 3:
                            months = 12;
                            break;
                        default:
                            break;
                    }

                    updateTotal(price * months);
                }

                break;
            case R.id.dialog_pay_btn_sure:

                // A missing room stops the payment with a toast, since the room is sent along in
                // the intent.
                if (room == null){
                    ToastUtils.showShort(AppSession.getInstance(getContext()).
                            getString(R.string.room_exception));
                    return;
                }

                if (months <= 0){
                    ToastUtils.showShort("预缴费月份必须大于0");
                    return;
                }

                // The extras carry the advance flag, the total price × months as a double, the
                // room, and the month count under intent_data.
                Intent intent = new Intent(getContext(), ContainerActivity.class);
                intent.putExtra("fragment_flag", 1041);
                intent.putExtra("PAY_ADVANCE", true);
                intent.putExtra("PAY_MONEY", price*months);
                intent.putExtra("PAY_ROOM", room);
                intent.putExtra("intent_data", months);
                getContext().startActivity(intent);
                // If the wheel were still showing, this call would only hide it; see dismiss
                // below.
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Formats the total with two decimals and wraps it in a font tag, so Html.fromHtml colors the
     * amount orange; 256.5 shows as ¥256.50.
     */
    private void updateTotal(double total){
        DecimalFormat format = new DecimalFormat("#0.00");
        Spanned sp = Html.fromHtml("合计金额：<font color='#ff9a00'>¥"
                + format.format(total) + "</font>");

        totalView.setText(sp);
    }

    private void showWheel(){
        // If the wheel is already visible there is nothing to do. Otherwise the months row leaves
        // the layout and the wheel takes its place.
        if (wheelLayout.getVisibility() != View.VISIBLE){
            monthsLayout.setVisibility(View.GONE);
            wheelLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideWheel(){
        wheelLayout.setVisibility(View.GONE);
        // The months row comes back 100 ms after the wheel goes, posted through the wheel view.
        wheelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                monthsLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public void dismiss() {

        // Two-step close: a visible wheel is hidden instead of closing the dialog.
        if (wheelLayout.getVisibility() == View.VISIBLE){
            hideWheel();
        }else {
            super.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed while the wheel shows. Every other key, and Back without the wheel,
        // goes to Dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (wheelLayout.getVisibility() == View.VISIBLE){

                hideWheel();

                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
