/*
 * Shows the user's coupon list as a vertical RecyclerView inside a pull-to-refresh container. A
 * title bar sits above it, and its back button finishes the host activity. initListener fills the
 * list with five placeholder strings. It then wires the views, the divider and the adapter, and
 * finally decides whether to attach the empty-state layout. The refresh and load-more callbacks
 * are registered, but their bodies are empty.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;

import java.util.ArrayList;

/**
 * desc   :我的优惠券fragment
 */
public class CouponFragment extends BaseFragment implements RefreshLoadView.RefreshListener {


    private RefreshLoadView refreshView;//刷新加载
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    /**
     * Backing list handed to the adapter. showEmptyView checks its size, so it must be built
     * before that call.
     */
    private ArrayList<Object> coupons;//加数据

    //fragment的初始化
    public static CouponFragment newInstance() {
        Bundle args = new Bundle();
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_discount_coupon, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {
        initTitleBar(view);

        // Adds five placeholder rows, "0" to "4". Because the list is then non-empty,
        // showEmptyView below does not give the adapter an empty view.
        coupons = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            coupons.add("" + i);
        }
        refreshView = viewHolder.findView(R.id.refreshload_view);
        recyclerView = viewHolder.findView(R.id.recyclerview);
        refreshView.setRefreshListener(this, true, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        // The 10 dp spacing is converted to pixels for the current screen density before it
        // reaches the divider.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider, Utils.dpToPx(context, 10)));//线分隔线

        adapter = new HeaderFooterAdapter(getContext(), coupons, R.layout.item_coupon);
        recyclerView.setAdapter(adapter);
        showEmptyView();//显示为空状态
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    /**
     * 初始化标题
     *
     * @param view
     */
    private void initTitleBar(View view) {
        HeaderLayout headerLayout = (HeaderLayout) view.findViewById(R.id.title_bar);
        headerLayout.setTitle("我的优惠券", R.mipmap.ic_titlebar_back);//标题
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private void showEmptyView() {
        // The empty layout is inflated on every call but attached only when the coupon list has no
        // entries. With the five placeholders present, the adapter never receives it.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_discount_coupon_empty, null);
        if (coupons.size() == 0) {
            adapter.setEmptyView(inflate);
        }
    }
}
