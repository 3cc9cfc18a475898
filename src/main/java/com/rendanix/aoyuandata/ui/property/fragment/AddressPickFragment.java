/*
 * Shows a single-choice list of the user's room addresses followed by parking numbers, both read
 * from userCache, with a grey header view above each non-empty group. The value passed to
 * newInstance marks the row that starts checked. Tapping a row moves the check to it and refreshes
 * the list. After 300 ms the chosen string goes back to the calling activity as RESULT_OK under
 * "intent_data", and the activity finishes. initView must run before rows bind, since onItemBound
 * calls equals on selectedValue.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;

import java.util.ArrayList;

public class AddressPickFragment extends BaseFragment implements ItemEventListener {

    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    /**
     * Row texts read by onItemBound and onItemEvent through adapterPos; loadData appends all house
     * addresses first, then all parking numbers.
     */
    private ArrayList<String> items=new ArrayList<>();
    /**
     * Currently checked value; it starts as the argument and is replaced on each click, and
     * onItemBound calls equals on it, so it must be non-null when rows bind.
     */
    private String selectedValue;

    public static AddressPickFragment newInstance(String selected) {
        Bundle bundle = new Bundle();
        // The preselected string goes under "intent_data", the same key the result intent later
        // uses for the chosen value.
        bundle.putString("intent_data",selected);
        AddressPickFragment fragment = new AddressPickFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_list, null);
    }

    @Override
    public void initView() {
       selectedValue= getArguments().getString("intent_data");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View containerView) {
        initTitleBar();
        recyclerView = (RecyclerView) containerView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        // Rows are inflated from R.layout.item_spinner, and onItemBound casts each row's itemView
        // to RadioButton, so that layout's root has to be a RadioButton.
        adapter = new HeaderFooterAdapter(activity, items, R.layout.item_spinner);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
        // loadData runs only once the adapter exists, because it notifies the adapter and inserts
        // header views into it.
        loadData();
    }

    private void loadData() {
        String[] houses = userCache.getRoomAddresses();
        for (String s : houses) {
            items.add(s);
        }
        adapter.notifyDataSetChanged();
        int dp = Utils.dpToPx(activity, 12);
        // Position at which the next group header is inserted; it advances by one for the house
        // header and by the house count before the parking header.
        int index=0;
        if(houses.length>0){
            TextView headerView = new TextView(activity);
            headerView.setText("房屋");
            headerView.setPadding(dp, dp, dp, dp);
            headerView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            adapter.insertView(index,headerView);
            index++;
        }

        String[] parkings = userCache.getCarNumbers();

        for (String s : parkings) {
            items.add(s);
        }

        if(parkings.length>0){
            // The parking header goes after the house header and every house row: with 3 houses
            // index becomes 1 + 3 = 4, and with no houses it stays 0 + 0 = 0.
            index+=houses.length;
            TextView headerView = new TextView(activity);
            headerView.setText("车位");
            headerView.setPadding(dp, dp, dp, dp);
            headerView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            adapter.insertView(index,headerView);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    private void initTitleBar(){
        HeaderLayout headerLayout=viewHolder.find(R.id.title_bar);
        headerLayout.setTitle("选择服务地址",R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, int adapterPos) {
        String name = items.get(adapterPos);
        RadioButton rb = (RadioButton) viewHolder.itemView;
        rb.setText(name);
        // Only a row whose text equals the selected value is checked; every other row is
        // explicitly unchecked so a reused row view never keeps a stale check.
        if (selectedValue.equals(name)) {
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
    }

    @Override
    public void onItemEvent(int eventType, int adapterPos, View childView, Object eventData) {
        // 2: click on the item view
        if (eventType == 2) {
           // Refreshing the whole list redraws the check on the tapped row and clears it elsewhere
           // before the delayed finish.
           selectedValue= items.get(adapterPos);
            adapter.notifyDataSetChanged();
            // The 300 ms delay lets the new check state show before the result is set and the
            // activity closes.
            viewHolder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent();
                    intent.putExtra("intent_data",selectedValue);
                    activity.setResult(Activity.RESULT_OK,intent);
                    activity.finish();
                }
            },300);

        }
    }

}
