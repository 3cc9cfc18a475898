/*
 * Shows a property-fee bill that the hosting activity passes in its intent: a PayCostBean under
 * "intent_data" and a RoomBean under "intent_index", read in initView. initListener builds a list
 * of monthly items below a header that counts up to the months and amount owed. It also sets the
 * pay button to one of four states: grey with no action when there is no bill; "立即缴费" when items
 * are owed; "预缴费" when nothing is owed and prePayMoney is positive; and grey "预缴费" otherwise.
 * prePay records which dialog onClick should open. Each item row lists its detail lines in a
 * section that opens and closes when its top bar is tapped.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.PayCostBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.pop.AdvancePayDialog;
import com.rendanix.aoyuandata.pop.PayMonthDialog;
import com.rendanix.aoyuandata.pop.ResultCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 家居缴费--物业缴费
 */

public class PayCostWuyeFragment extends BaseFragment implements View.OnClickListener, ItemEventListener,
        ResultCallback {
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    /**
     * The adapter draws this list; it is filled once from payCost.items and then handed to
     * PayMonthDialog.
     */
    private ArrayList<PayCostBean.ItemsEntity> items = new ArrayList<>();
    private PayCostBean payCost;
    private RoomBean room;

    private TextView monthsView;
    private TextView moneyView;

    /**
     * When true, the button offers advance payment instead of paying the months owed.
     */
    private boolean prePay;

    public static PayCostWuyeFragment newInstance() {
        return new PayCostWuyeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_paycost_wuye, null);
    }

    @Override
    public void initView() {
        Intent intent = activity.getIntent();
        payCost = (PayCostBean) intent.getSerializableExtra("intent_data");
        room = (RoomBean) intent.getSerializableExtra("intent_index");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {
        initTitleBar();
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        // The adapter must exist before initHeader, which adds the header to it.
        adapter = new HeaderFooterAdapter(activity, items, R.layout.item_paycost_wuye);
        adapter.setItemEventListener(this, false, false, false);
        recyclerView.setAdapter(adapter);
        initHeader();

        TextView text = (TextView) viewHolder.getView(R.id.paycost_wuye_btn);
        // With no bill, the button turns grey and gets no click listener, so tapping it does
        // nothing.
        if (payCost == null) {//当前没有物业缴费接口数据
            text.setBackgroundColor(Color.parseColor("#999999"));
        } else {
            if (payCost.items != null && payCost.items.size() > 0) {//本月还应缴纳
                prePay = false;
                items.addAll(payCost.items);
                text.setText("立即缴费");
                text.setOnClickListener(this);
            } else {//预缴费
                prePay = true;
                text.setText("预缴费");
                // Advance payment is offered only for a positive prePayMoney; otherwise the button
                // is grey and gets no listener.
                if (payCost.prePayMoney > 0) {
                    text.setOnClickListener(this);
                } else {
                    text.setBackgroundColor(Color.parseColor("#999999"));
                }

            }
        }
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("物业缴费", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.header_paycost_wuye, null);
        monthsView = (TextView) headerView.findViewById(R.id.paycost_wuye_months);
        moneyView = (TextView) headerView.findViewById(R.id.paycost_wuye_money);
        adapter.addHeader(headerView);
        //添加头部网络请求数据
        if (payCost != null) {
            // Both numbers count up from 0 over one second; nothing counts when there is no bill.
            animateCount(monthsView, payCost.waitPayMonth);
            animateMoney(moneyView, payCost.waitPayMoney);
        }

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paycost_wuye_btn:
                // Without a room, a toast is shown and no dialog opens.
                if (room == null) {
                    ToastUtils.showShort(userCache.getString(R.string.room_exception));
                    break;
                }
                if (prePay) {
                    if (payCost != null && payCost.prePayMoney > 0) {
                        // The dialog gets the advance amount and the room.
                        AdvancePayDialog dialog = new AdvancePayDialog(activity, this, payCost.prePayMoney, room);
                        dialog.show();
                    } else {
                        ToastUtils.showShort("请退出当前页面重试");
                    }
                } else {
                    PayMonthDialog dialog = new PayMonthDialog(activity, this, room);
                    // The dialog gets the same items that the list shows.
                    dialog.setPayItems(items);
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemBound(final ViewHolder viewHolder, int position) {
        // Positions at or past the item count are skipped.
        if (position < items.size()) {
            PayCostBean.ItemsEntity item = items.get(position);

            if (item != null) {
                viewHolder.setText(R.id.item_month, item.payMonth);
                // The monthly total is shown as it comes, while detail amounts below are formatted
                // to two decimals.
                String money = "¥" + item.payMoney;
                viewHolder.setText(R.id.item_fee_all, money);

                LinearLayout layout = (LinearLayout) viewHolder.getView(R.id.item_money_details_layout);
                // A recycled row may still hold the previous item's detail lines; without this,
                // the lines would pile up.
                layout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(activity);
                // item.details must not be null here; there is one inflated line for each detail.
                for (PayCostBean.ItemsEntity.DetailsEntity details : item.details) {
                    View chile = inflater.inflate(R.layout.layout_item_paycost_wuye, null);
                    ((TextView) chile.findViewById(R.id.item_key)).setText(details.detailName);
                    DecimalFormat format = new DecimalFormat("##0.00");
                    ((TextView) chile.findViewById(R.id.item_value)).setText(format.format(details.detailMoney));
                    layout.addView(chile);
                }

                viewHolder.setOnClickListener(R.id.item_money_top_bar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View arrow = viewHolder.getView(R.id.item_down_up_arrow);
                        View details = viewHolder.getView(R.id.item_money_details_layout);
                        // Tapping hides a visible section and stops the arrow's animation, or
                        // shows a hidden section and rotates the arrow.
                        if (details.getVisibility() == View.VISIBLE) {
                            details.setVisibility(View.GONE);
                            arrow.clearAnimation();
                        } else {
                            details.setVisibility(View.VISIBLE);
                            AnimationUtils2.rotate(arrow, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * 缴费月数据
     */
    private void animateCount(final TextView view, int end) {
        // The count runs from 0 to end over 1000 ms; end 3 shows 0, 1, 2 and then 3.
        ValueAnimator animator = ValueAnimator.ofInt(0, end).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                view.setText(String.valueOf(value));
            }
        });
        animator.start();
    }

    /**
     * 缴费金额
     */
    private void animateMoney(final TextView view, double end) {
        // The amount is turned into a float and each frame shows two decimals, so an end of 120.5
        // settles on "120.50".
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) end).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                DecimalFormat format = new DecimalFormat("##0.00");
                view.setText(format.format(value));
            }
        });
        animator.start();
    }

    @Override
    public void onItemEvent(int event, int position, View view, Object object) {

    }

    @Override
    public void onResult(int requestCode, int result, Object extra) {

    }
}
