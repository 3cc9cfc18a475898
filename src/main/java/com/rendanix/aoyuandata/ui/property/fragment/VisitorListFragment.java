/*
 * Lists visitor invitations for the room whose address is shown in switchAddressView, paging
 * through VisitorInvitationPresenter into a HeaderFooterAdapter built over the visitors list.
 * onRefresh clears the list and asks for page 1, onLoadMore asks for the next page, and
 * onVisitorListLoaded either fills the first page or appends later ones, depending on pageIndex.
 * Choosing another address in the SpinnerPopup rewrites the address text and refreshes. A delete
 * is confirmed in a dialog, its bean is recorded in pendingDeletes, and it leaves the list when
 * onItemRemoved comes back with the same position. The empty-view button and the commit button
 * both open ContainerActivity with flag 1025.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;
import com.rendanix.aoyuandata.common.widget.popup.SpinnerPopup;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.VisitorListContract;
import com.rendanix.aoyuandata.ui.property.presenter.VisitorInvitationPresenter;
import com.trello.rxlifecycle.LifecycleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客邀请列表
 */

public class VisitorListFragment extends BaseFragment implements View.OnClickListener, ItemEventListener,
        RefreshLoadView.RefreshListener, SpinnerPopup.SelectCallback, VisitorListContract.VisitorListListener {

    private View emptyView;
    private RecyclerView recyclerView;
    private RefreshLoadView refreshView;
    /**
     * Constructed over the visitors list itself, so edits to that list followed by notify calls
     * are what the RecyclerView shows.
     */
    private HeaderFooterAdapter adapter;
    private TextView commitButton;
    private TextView switchAddressView;

    private SpinnerPopup popupWindow;
    private VisitorInvitationPresenter presenter;

    /**
     * The page most recently requested: set to 1 by onRefresh and raised by onLoadMore.
     * onVisitorListLoaded uses it to tell a first page from a later one.
     */
    private int pageIndex;
    private ArrayList<VisitorBeanList.VisitorBean> visitors = new ArrayList<>();
    /**
     * Beans waiting for the presenter to confirm deletion, keyed by the adapter position they had
     * when deletion was requested.
     */
    private SparseArray<VisitorBeanList.VisitorBean> pendingDeletes = new SparseArray<>();

    public static VisitorListFragment newInstance() {

        VisitorListFragment fragment = new VisitorListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return View.inflate(getActivity(), R.layout.fragment_visitor_list, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

        LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new VisitorInvitationPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View rootView) {

        initHeader();

        refreshView = (RefreshLoadView) rootView.findViewById(R.id.refreshload_view);
        refreshView.setRefreshListener(this, true, true);
        refreshView.setBackgroundColor(Color.parseColor("#f0f0f0"));

        // Inflated without a parent; it is only attached through adapter.setEmptyView when the
        // first page comes back empty.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.emptyview_visitors, null);
        emptyView.findViewById(R.id.empty_view_btn).setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));

        adapter = new HeaderFooterAdapter(activity, visitors, R.layout.item_visitor_list);
        adapter.setItemEventListener(this, false, true, true);
        recyclerView.setAdapter(adapter);

        switchAddressView = (TextView) viewHolder.getView(R.id.visitor_list_switch_address);
        // The displayed address text is the lookup key: onRefresh and onLoadMore both resolve the
        // room from it through userCache.getRoom.
        switchAddressView.setText(userCache.getCurrentAddress());
        switchAddressView.setOnClickListener(this);
        commitButton = (TextView) viewHolder.getView(R.id.bottom_btn_commit);

        // The first load is issued last, because onRefresh reads commitButton and
        // switchAddressView, which are assigned above.
        onRefresh();
    }

    private void initHeader() {

        HeaderLayout headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("访客邀请", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the address popup is open, the back arrow only closes it; a second tap
                // finishes the activity.
                if (interceptBack()) {

                    return;
                }

                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    @Override
    public void onVisitorListLoaded(List<VisitorBeanList.VisitorBean> list) {

        // A first-page response ends the pull-to-refresh, while a later page ends the load-more
        // footer instead.
        if (pageIndex == 1) {

            refreshView.finishRefresh();
            // An empty first page shows the empty view and leaves the commit button hidden, as
            // onRefresh left it.
            if (list.size() == 0) {

                adapter.setEmptyView(emptyView);
            } else {

                // onRefresh hides the button before each reload, so it is shown and given its
                // listener again every time a refresh returns rows.
                if ((commitButton.getVisibility() != View.VISIBLE)) {

                    commitButton.setVisibility(View.VISIBLE);
                    commitButton.setOnClickListener(this);
                }

                adapter.clearEmptyView();
                // onRefresh has already cleared visitors, so the first page is appended to an
                // empty list.
                for (VisitorBeanList.VisitorBean bean : list) {

                    visitors.add(bean);
                }

                adapter.notifyDataSetChanged();
            }
        } else {

            refreshView.finishLoadMore();
            // Each bean is inserted at index visitors.size(), the current end of the list.
            for (VisitorBeanList.VisitorBean bean : list) {

                adapter.insertItem(visitors.size(), bean);
            }
        }

        // A page of fewer than 15 rows is taken as the last one, and the footer is switched off.
        // For example, a second page of 6 rows stops paging, while a full page of 15 leaves it on;
        // with no rows at all nothing changes here.
        if ((visitors.size() > 0) && (list.size() < 15)) {

            refreshView.setFootEnable(false);
        }
    }

    @Override
    public void onItemRemoved(int position) {

        // The position handed to deleteInvitation comes back here once the presenter reports the
        // deletion; the bean recorded for it is looked up by its current index.
        VisitorBeanList.VisitorBean bean = pendingDeletes.get(position);
        pendingDeletes.remove(position);
        // indexOf compares beans with equals; if the bean is no longer in the list, for example
        // after a refresh cleared it, nothing is removed.
        int index = visitors.indexOf(bean);
        if (index >= 0) {

            adapter.removeItem(index);
        }
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {

        VisitorBeanList.VisitorBean bean = visitors.get(position);

        holder.setText(R.id.item_title, bean.visitorName);
        holder.setText(R.id.item_time, bean.effectiveTime);

        TextView descView = (TextView) holder.getView(R.id.item_state);
        // Status 0 is shown as 生效中 in orange, and every other status as 已无效 in gray.
        if (bean.invitationStatus == 0) {

            descView.setTextColor(Color.parseColor("#ff9a00"));
            descView.setText("生效中");
        } else {

            descView.setTextColor(Color.parseColor("#c7c7c7"));
            descView.setText("已无效");
        }
    }

    @Override
    public void onItemEvent(int eventType, final int position, View view, Object data) {

        // Event type 2 opens ContainerActivity with flag 1026 and the tapped bean as intent_data.
        // Type 3 asks for confirmation before deleting, and all other types are ignored.
        if (eventType == 2) {

            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1026);
            intent.putExtra("intent_data", visitors.get(position));
            startActivity(intent);
        } else if (eventType == 3) {

            CommonDialog.getInstance().showDialog(activity, "确定要删除这条数据吗？", "取消", "确认",
                    200, 160, new CommonDialog.ButtonListener() {

                        @Override
                        public void onLeftClick(View button) {

                            CommonDialog.getInstance().dismissDialog();
                        }

                        @Override
                        public void onRightClick(View button) {

                            CommonDialog.getInstance().dismissDialog();

                            // The position was captured when the dialog opened, and the bean is
                            // read at confirm time. When no user is cached, no request is sent and
                            // nothing is recorded.
                            VisitorBeanList.VisitorBean visitor = visitors.get(position);
                            UserBean userBean = userCache.getUser();
                            if (userBean != null) {

                                // Recorded before the request so that onItemRemoved can find the
                                // bean under this position when the result arrives.
                                pendingDeletes.put(position, visitor);
                                presenter.deleteInvitation(activity, visitor.invitationId, userBean.getUserName(), position);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onRefresh() {

        // Clearing here is what lets onVisitorListLoaded fill page 1 by plain appends.
        if (visitors.size() > 0) {

            visitors.clear();
            adapter.notifyDataSetChanged();
        }

        if (commitButton.getVisibility() != View.GONE) {

            commitButton.setVisibility(View.GONE);
        }

        pageIndex = 1;
        // If no room matches the displayed address, no request is sent and the list stays cleared.
        RoomBean roomBean = userCache.getRoom(switchAddressView.getText().toString());
        if (roomBean != null) {

            presenter.loadVisitors(activity, roomBean, pageIndex);
        }
    }

    @Override
    public void onLoadMore() {

        // Raised before the request, e.g. from 1 to 2, so the presenter is asked for the following
        // page.
        pageIndex += 1;
        RoomBean roomBean = userCache.getRoom(switchAddressView.getText().toString());
        if (roomBean != null) {

            presenter.loadVisitors(activity, roomBean, pageIndex);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.empty_view_btn:
            case R.id.bottom_btn_commit:

                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1025);
                startActivity(intent);
                break;

            case R.id.visitor_list_switch_address:

                // With no room addresses, the popup is not opened.
                ArrayList<String> addressList = Utils.toList(userCache.getRoomAddresses());
                if (addressList.isEmpty()) {

                    return;
                }

                // The current address is handed to the popup as its current value, and the view id
                // given to setCallback comes back as viewId in onItemSelected.
                String oldValue = ((TextView) view).getText().toString();
                popupWindow = SpinnerPopup.create(activity)
                        .setBackgroundColor2(Color.parseColor("#ffffff"))
                        .setChildItems(oldValue, addressList)
                        .setCallback(view.getId(), this);
                // The popup drops down below the title bar rather than below the address view.
                popupWindow.showAsDropDown(viewHolder.getView(R.id.title_bar));
                break;
            default:

                break;
        }
    }

    @Override
    public void onItemSelected(int viewId, String value) {

        // viewId is the address view's id, so the shown address changes first; onRefresh then
        // loads that room.
        viewHolder.setText(viewId, value);
        onRefresh();
    }

    @Override
    public boolean interceptBack() {

        // An open popup is dismissed and the back event is consumed; otherwise BaseFragment
        // decides.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }

        return super.interceptBack();
    }
}
