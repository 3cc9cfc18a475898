/*
 * Shows the tenants of one house. newInstance packs a house record into the arguments, initView
 * unpacks it, and initListener shows the house address in the header area and binds the record's
 * tenant list to a recycler. Each row shows a tenant's name, phone number, a sex label and avatar.
 * Tapping the sex label dials that tenant.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.personal.OwnerHouseBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class RenterListFragment extends BaseFragment implements ItemEventListener {
    private HeaderLayout headerLayout;
    private RecyclerView renterRecycler;
    private HeaderFooterAdapter renterAdapter;
    /**
     * Set in initView from the argument; initListener and onItemBound both dereference it, so it
     * must be set before they run.
     */
    private OwnerHouseBean.DataBean houseData;

    public static RenterListFragment newInstance(OwnerHouseBean.DataBean data) {
        Bundle bundle = new Bundle();
        RenterListFragment renterListFragment = new RenterListFragment();
        // The key intent_data must match the one read back in initView.
        bundle.putSerializable("intent_data", data);
        renterListFragment.setArguments(bundle);
        return renterListFragment;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_renter_list, null);
        return view;
    }

    @Override
    public void initView() {
        houseData = (OwnerHouseBean.DataBean) getArguments().getSerializable("intent_data");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener(View view) {
        initHeader();
        // The address is written only when present; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(houseData.redundancyInfo)) {
            viewHolder.setText(R.id.tv_house_address, houseData.redundancyInfo);
        }
        renterRecycler = viewHolder.getView(R.id.recyclerview);
        renterRecycler.setLayoutManager(new LinearLayoutManager(context));
        renterRecycler.setHasFixedSize(true);
        // Fixed size and no item animator suit a list that this fragment binds once and never
        // changes.
        renterRecycler.setItemAnimator(null);
        // Rows are separated by the divider drawable, with a 10 dp spacing converted to pixels for
        // this screen.
        renterRecycler.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider, Utils.dpToPx(context, 10.0F)));
        // The adapter holds the record's own tenant list, which onItemBound indexes by the same
        // position.
        renterAdapter = new HeaderFooterAdapter(context, houseData.roomTenantVos, R.layout.item_renter_message);
        renterAdapter.setItemEventListener(this, true, true, false);
        renterRecycler.setAdapter(renterAdapter);

    }

    private void initHeader() {
        headerLayout = viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("", R.mipmap.ic_back);

        headerLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.finish();
            }
        });

    }

    @Override
    public void onPermissionResult(int request, String permission, boolean granted) {

    }

    @Override
    public void onItemBound(ViewHolder holder, final int position) {
        // Guards against a missing or empty tenant list before any get call.
        if (houseData.roomTenantVos == null || houseData.roomTenantVos.size() == 0) {
            return;
        }

        holder.setText(R.id.tv_name, houseData.roomTenantVos.get(position).tmName);
        // The phone number is shown in the view with id tv_department.
        holder.setText(R.id.tv_department, houseData.roomTenantVos.get(position).tmPhone);
        // Only the sex values "1" and "2" set the label; any other value leaves the view's text
        // unchanged.
        if ("1".equals(houseData.roomTenantVos.get(position).tmSex))
            holder.setText(R.id.tv_renter_sex, "");
        if ("2".equals(houseData.roomTenantVos.get(position).tmSex))
            holder.setText(R.id.tv_renter_sex, "");
        // position is final so that the click listener reads the same tenant later; each bind
        // replaces the previous listener on this view.
        holder.getView(R.id.tv_renter_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dial(context, houseData.roomTenantVos.get(position).tmPhone);
            }
        });

        SimpleDraweeView headView = holder.getView(R.id.head_view);
        // Falls back to a local image when the tenant has no avatar URL.
        if (!TextUtils.isEmpty(houseData.roomTenantVos.get(position).avatar)) {
            ImageLoader.loadThumbnail(headView, houseData.roomTenantVos.get(position).avatar);
        } else {
            ImageLoader.loadResourceImage(headView, R.mipmap.ic_activity_area);
        }
    }

    @Override
    public void onItemEvent(int event, int position, View view, Object data) {

    }
}
