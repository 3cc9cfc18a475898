/*
 * Bottom-anchored dialog that lets the user pick which unpaid months to pay, shows the running
 * total and hands the chosen bills to a payment screen. setPayItems turns the bill entries into
 * selectable items, sorts them by parsed month and selects them all. Tapping a grid cell selects
 * that month and every earlier one, and the confirm button gathers the bill detail IDs and sum of
 * the selected months into an Intent. The dialog and its adapter share one item list, so
 * refreshing the adapter after a change redraws the selection.
 */
package com.rendanix.aoyuandata.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.bean.property.PayCostBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.ContainerActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PayMonthDialog extends Dialog implements View.OnClickListener, ItemEventListener {
    private RoomBean room;
    private ResultCallback listener;
    private TextView totalMoneyText;
    private PayAdapter adapter;
    /**
     * Shared by reference with the adapter; order here is grid order and is earliest-first after
     * sorting.
     */
    private ArrayList<PayItem> items = new ArrayList<>();

    public PayMonthDialog(Activity activity, ResultCallback listener, RoomBean room) {
        super(activity);
        this.listener = listener;
        this.room = room;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pay_wuye, null);

        ViewFlipper flipper = new ViewFlipper(activity);
        flipper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        GridView gridView = (GridView) view.findViewById(R.id.dialog_pay_grid_view);
        adapter = new PayAdapter(getContext(), items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a month selects it together with every month before it
                double totalMoney = 0.0;
                // With months paying 100, 120 and 80, tapping position 1 selects the first two and
                // shows 220.00.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    if (i <= position) {
                        items.get(i).selected = true;
                        totalMoney += items.get(i).item.payMoney;
                    } else {
                        items.get(i).selected = false;
                    }
                }
                // Redraws every cell, since selecting one month can change the state of all the
                // others.
                adapter.notifyDataSetChanged();
                showTotal(totalMoney);
            }
        });

        totalMoneyText = (TextView) view.findViewById(R.id.dialog_pay_all_money);
        // Starts at 0.00 until setPayItems shows the sum of the loaded bills.
        showTotal(0.0);

        view.findViewById(R.id.dialog_pay_btn_sure).setOnClickListener(this);

        flipper.addView(view);
        flipper.setFlipInterval(0);

        // Content width is the full screen width; together with bottom gravity the dialog sits as
        // a sheet at the bottom.
        this.setContentView(flipper, new ViewGroup.LayoutParams(AppSession.getInstance(getContext()).getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.touming));
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Null or empty input leaves the dialog unchanged. New items are appended to any already held,
     * all start selected, and the shown total is the sum of this call's entries.
     */
    public void setPayItems(ArrayList<PayCostBean.ItemsEntity> list) {
        if (list == null || list.size() <= 0)
            return;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年mm月");
        PayItem itemAll;
        double totalMoney = 0.0;
        for (PayCostBean.ItemsEntity item : list) {
            itemAll = new PayItem();
            itemAll.selected = true;
            itemAll.item = item;
            try {
                // If parsing throws, the item is still added with time left at 0.
                itemAll.time = formatter.parse(item.payMonth).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            items.add(itemAll);
            totalMoney += item.payMoney;
        }
        // Sorting must come before any taps, because the cumulative selection assumes earlier
        // months come first.
        sortItems(items);
        showTotal(totalMoney);

        if (items.size() > 0)
            adapter.notifyDataSetChanged();
    }

    private void sortItems(ArrayList<PayItem> items) {
        Collections.sort(items, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareItems((PayItem) obj1, (PayItem) obj2);
            }

            public int compareItems(PayItem o1, PayItem o2) {
                // Ascending by time; comparing rather than subtracting means large differences in
                // the long values cannot overflow the int result.
                return o1.time > o2.time ? 1 : o1.time == o2.time ? 0 : -1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pay_btn_sure:
                int size = items.size();
                PayCostBean.ItemsEntity item;
                ArrayList<String> dataList = new ArrayList<>();
                double totalMoney = 0.0;
                // Only selected months contribute; each contributes all of its detail bill IDs
                // plus its payMoney.
                for (int i = 0; i < size; i++) {
                    if (items.get(i).selected) {
                        for (PayCostBean.ItemsEntity.DetailsEntity details : items.get(i).item.details) {
                            dataList.add(details.detailBillID);
                        }
                        totalMoney += items.get(i).item.payMoney;
                    }
                }
                // Also rejects a selection whose amounts add up to zero, not only an empty
                // selection.
                if (totalMoney <= 0.0) {
                    ToastUtils.showShort("请选择缴费月份");
                    return;
                }
                // The payment screen receives the total, the room and the list of detail bill IDs;
                // the dialog closes once the activity is started.
                Intent intent = new Intent(getContext(), ContainerActivity.class);
                intent.putExtra("fragment_flag", 1041);
                intent.putExtra("PAY_MONEY", totalMoney);
                intent.putExtra("PAY_ROOM", room);
                intent.putExtra("intent_data", dataList);
                getContext().startActivity(intent);
                dismiss();
                break;
        }
    }

    private void showTotal(double num) {
        // "#0.00" always gives two decimals and at least one integer digit, so 0.0 shows as 0.00
        // and 1234.5 as 1234.50.
        DecimalFormat df = new DecimalFormat("#0.00");
        Spanned totalMoneyStr = Html.fromHtml("合计金额：<font color='#ff9a00'>¥" + df.format(num) + "</font>");
        totalMoneyText.setText(totalMoneyStr);
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {

    }

    @Override
    public void onItemEvent(int event, int id, View parentView, Object cbData) {

    }

    private class PayAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<PayItem> items;

        public PayAdapter(Context context, ArrayList<PayItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // Reads the dialog's own list, so appended or reselected items show after
            // notifyDataSetChanged.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pay_wuye, null);
            }

            if (position < items.size()) {
                PayItem payItem = items.get(position);
                TextView moneyText = (TextView) convertView.findViewById(R.id.item_money);
                // Both branches set background, badge visibility and text colour, so a recycled
                // cell never keeps the previous cell's selection look.
                if (payItem.selected) {
                    convertView.setBackgroundResource(R.drawable.bg_item_pay_1);
                    convertView.findViewById(R.id.item_logo).setVisibility(View.VISIBLE);
                    moneyText.setTextColor(Color.parseColor("#ff9a00"));
                } else {
                    convertView.setBackgroundResource(R.drawable.bg_item_pay_0);
                    convertView.findViewById(R.id.item_logo).setVisibility(View.GONE);
                    moneyText.setTextColor(Color.parseColor("#232323"));
                }

                if (payItem.item != null) {
                    TextView timeText = (TextView) convertView.findViewById(R.id.item_year_month);

                    DecimalFormat df = new DecimalFormat("#0.00");

                    timeText.setText(payItem.item.payMonth);
                    moneyText.setText(df.format(payItem.item.payMoney) + "元");
                }
            }

            return convertView;
        }
    }

    /**
     * Wraps one bill entry with its selection flag and the month parsed to epoch milliseconds used
     * for sorting.
     */
    private class PayItem {
        boolean selected = false;
        PayCostBean.ItemsEntity item = null;
        long time;
    }
}
