/*
 * Shows the global-buy favorites as a vertical RecyclerView with dividers and a "no favorite"
 * empty view. initListener first syncs the host header's right-hand action with the list size. It
 * then builds the RecyclerView and an adapter over the shared favorites list. The fragment must be
 * hosted by MyFavoriteActivity, because it reaches that activity's header through a cast. Item
 * binding and item events are registered, but their bodies are empty.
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
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.ui.personal.activity.MyFavoriteActivity;

import java.util.ArrayList;

/**
 * desc   :环球购
 */
public class GlobalBuyFragment extends BaseFragment implements ItemEventListener {

    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    /**
     * Created empty when the fragment is constructed. updateHeaderState reads its size, so while
     * no entries are added the header action starts disabled.
     */
    private ArrayList<String> favorites = new ArrayList<>();

    public static GlobalBuyFragment newInstance() {
        GlobalBuyFragment fragment = new GlobalBuyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_globalbuy, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {
        // Runs before the adapter exists and only reads favorites, so it reflects the list as it
        // stands at view setup.
        updateHeaderState();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_globalbuy);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);//一行代码禁用动画效果
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        adapter = new HeaderFooterAdapter(activity, favorites, R.layout.item_globalbuy);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.view_no_favorite, null);
        // Attached regardless of the list size, unlike the other list fragments here, which check
        // the size first.
        adapter.setEmptyView(emptyView);
    }

    /**
     * 数据为空的时候要禁用点击事件
     */
    private void updateHeaderState() {
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MyFavoriteActivity.
        HeaderLayout headerLayout = ((MyFavoriteActivity) activity).getHeaderLayout();
        if (favorites.size() == 0) {
            // Both the container and its text view are switched, so neither takes clicks or shows
            // the enabled look while there is nothing to act on.
            headerLayout.getRightLayout().setEnabled(false);
            headerLayout.getRightLayout().setClickable(false);
            headerLayout.getRightTextView().setEnabled(false);
            headerLayout.getRightTextView().setClickable(false);
        } else {
            headerLayout.getRightLayout().setEnabled(true);
            headerLayout.getRightLayout().setClickable(true);
            headerLayout.getRightTextView().setEnabled(true);
            headerLayout.getRightTextView().setClickable(true);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGrant) {

    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {

    }

    @Override
    public void onItemEvent(int action, int position, View subView, Object data) {

    }
}
