/*
 * Shows logistics package info as a list of image rows in a RecyclerView. Each row loads the
 * string at its position in logisticsList as an image URI. newInstance stores the position it
 * receives under "index". The adapter is built on logisticsList, which starts empty, so rows
 * appear only for entries added to that same list.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 物流包裹信息
 */
public class LogisticsDetailFragment extends BaseFragment implements ItemEventListener {

    private HeaderFooterAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; each entry is used as an image URI string.
     */
    private ArrayList<String> logisticsList = new ArrayList<>();

    public static LogisticsDetailFragment newInstance(int position) {
        Bundle args = new Bundle();
        // The position is stored in the arguments under the key "index".
        args.putInt("index", position);
        LogisticsDetailFragment fragment = new LogisticsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root and attachToRoot false, the view is returned unattached and its root
        // layout params are not applied.
        return inflater.inflate(R.layout.fragment_logistics_details, null, false);
    }

    @Override
    public void initView() {
        loadItems();
    }

    private void loadItems() {
        for (int i = 0; i < 8; i++) {
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_logistics);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // DefaultItemAnimator animates inserts, removals and changes to rows.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        adapter = new HeaderFooterAdapter(activity, logisticsList, R.layout.item_logistics);
        adapter.setItemEventListener(this, false, true, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.image_trade_shop);

        // Fresco's setImageURI(String) parses the string as a URI and starts loading the image
        // into the view.
        draweeView.setImageURI(logisticsList.get(position));
    }

    @Override
    public void onItemEvent(int action, int position, View convertView, Object object) {

    }


}
