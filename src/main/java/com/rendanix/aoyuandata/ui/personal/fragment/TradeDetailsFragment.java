/*
 * Shows a vertical list of trade rows with dividers, where each row loads an image from the string
 * at its position in tradeImages. initView calls fillData, and initListener builds the list and
 * its adapter over tradeImages. Item events are received but do nothing.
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
 * 描述：交易详情fragment
 */

public class TradeDetailsFragment extends BaseFragment implements ItemEventListener {
    private RecyclerView recyclerView;

    private HeaderFooterAdapter adapter;
    /**
     * Image URI strings, one per row. The adapter is built over this list, and onItemBound indexes
     * it by row position.
     */
    private ArrayList<String> tradeImages = new ArrayList<>();

    /**
     * Stores the given index under "index" in the fragment's arguments.
     */
    public static TradeDetailsFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        TradeDetailsFragment fragment = new TradeDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot set to false, so the view is returned
        // unattached for the fragment system to add.
        return inflater.inflate(R.layout.fragment_trade_details, null, false);
    }

    @Override
    public void initView() {
        fillData();
    }

    private void fillData() {
        for (int i = 0; i < 8; i++) {
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_trade);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to items do not change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        adapter = new HeaderFooterAdapter(activity, tradeImages, R.layout.item_trade);
        adapter.setItemEventListener(this, false, true, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPermissionResult(int requestCode, String resultName, boolean granted) {
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        SimpleDraweeView itemImage = (SimpleDraweeView) holder.getView(R.id.image_trade_shop);
        // SimpleDraweeView is Fresco's image view; setImageURI parses the string as a URI and
        // loads that image.
        itemImage.setImageURI(tradeImages.get(position));

    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object viewData) {
    }
}
