/*
 * Lists the user's house listings page by page in a refreshable RecyclerView and opens a detail
 * screen when a row is clicked. houses is the single backing list shared with the
 * HeaderFooterAdapter. onRefresh clears it and asks the presenter for page 1, and onLoadMore asks
 * for the next page. The presenter answers through onHouseListLoaded or onHouseListFailed.
 * onItemBound maps each house's audit, listing and trade-type fields to label, state and price
 * views. The empty view's button closes the activity and selects main tab 0.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import com.rendanix.aoyuandata.bean.property.HouseBeanList;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.dates.DateUtils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.HouseListContract;
import com.rendanix.aoyuandata.ui.property.presenter.HouseListPresenter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 房源记录列表
 */
public class HouseRecordListFragment extends BaseFragment implements View.OnClickListener, ItemEventListener, RefreshLoadView.RefreshListener, HouseListContract.HouseListCallback {

    private HeaderFooterAdapter adapter;
    private RefreshLoadView refreshView;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Current page number. A refresh sets it to 1, load-more raises it, and a failed later page
     * sets it back.
     */
    private int page;
    /**
     * The same instance is handed to the adapter, so every change here must be followed by a
     * notify call or made through adapter methods.
     */
    private ArrayList<HouseBeanList.HouseBean> houses = new ArrayList<>();
    private HouseListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_deposit_record_list, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // The presenter gets a lifecycle transformer built for the PAUSE fragment event, together
        // with this callback.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new HouseListPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View view) {

        refreshView = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        refreshView.setRefreshListener(this, true, true);
        refreshView.setBackgroundColor(Color.parseColor("#f0f0f0"));

        // Inflated once here and reused whenever a first page comes back empty or fails.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_pagers, null);
        emptyView.findViewById(R.id.empty_layout_btn).setOnClickListener(this);

        // The pm_normal dimension, converted to pixels, is passed to the divider decoration.
        int itemDecoration = getResources().getDimensionPixelOffset(R.dimen.pm_normal);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged and insertItem redraw rows without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider, itemDecoration));

        adapter = new HeaderFooterAdapter(activity, houses, R.layout.item_house_list_record);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isSuccess) {

    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        // position indexes houses directly, so the list and the adapter's count must stay in step.
        HouseBeanList.HouseBean item = houses.get(position);
        DictionaryDao dao = DictionaryDao.getInstance(context);
        ImageLoader.loadThumbnail((SimpleDraweeView) holder.getView(R.id.item_img), item.mainImg);
        holder.setText(R.id.item_title, item.htTitle);

        // A label is set only when isAudit is 1 or 2. For any other value, or when auditFlag is
        // neither 1 nor 2, the label is left cleared.
        holder.setImageResource(R.id.item_label, 0);
        int isAudit = item.isAudit;
        int rcStatus = item.rcStatus;
        int auditFlag = item.auditFlag;

        // 房源审核状态标签
        // is_audit == 1 待审核
        // is_audit == 2 已审核
        // audit_flag == 1  审核未通过
        // audit_flag == 2 审核通过，再按rc_status区分
        // rc_status == 1 已下架
        // rc_status == 2 已上架

        if (isAudit == 1) {
            holder.setImageResource(R.id.item_label, R.mipmap.ic_trusteeship_audit);
        } else if (isAudit == 2) {
            if (auditFlag == 1) {
                holder.setImageResource(R.id.item_label, R.mipmap.ic_trusteeship_through_not);
            } else if (auditFlag == 2) {
                if (rcStatus == 1) {
                    holder.setImageResource(R.id.item_label, R.mipmap.ic_trusteeship_out_of_stock);
                } else if (rcStatus == 2) {
                    holder.setImageResource(R.id.item_label, R.mipmap.ic_trusteeship_added);
                } else {
                    // Audit passed with an rc status other than 1 or 2 shows the general "passed"
                    // label.
                    holder.setImageResource(R.id.item_label, R.mipmap.ic_trusteeship_through);
                }
            }
        }
        // Type 1 shows rent per month and type 2 shows a sale price in 万. Any other type leaves
        // the state and price views empty.
        holder.setText(R.id.item_state, "");
        holder.setText(R.id.item_price, "");
        int type = item.type;
        if (type == 1) {
            holder.setText(R.id.item_state, R.string.trade_way_rent);
            holder.setText(R.id.item_price, item.rent + "元/月");
        } else if (type == 2) {
            holder.setText(R.id.item_state, R.string.trade_way_sell);
            holder.setText(R.id.item_price, item.price + "万起");
        }
        // The creation date is shown in yyyy-MM-dd form after the 发布时间 prefix.
        holder.setText(R.id.item_date, "发布时间: " + DateUtils.formatDate("yyyy-MM-dd", item.createdDate));
        // The community name is looked up by agencyId through the dictionary DAO.
        holder.setText(R.id.item_community_name, dao.getCommunityName(item.agencyId));
    }


    @Override
    public void onItemEvent(int action, int position, View convertView, Object object) {
        // 跳转至房源详情
        if (action == 2) {
            // Action 2 is the only event handled. ContainerActivity receives fragment flag 1015
            // and, when possible, the house id and agency id.
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1015);
            // When houses is empty the extras are skipped, and the intent starts with only the
            // fragment flag.
            if (houses.size() > 0) {
                intent.putExtra("intent_data", houses.get(position).id);
                intent.putExtra("intent_another_data", houses.get(position).agencyId);
            }
            startActivity(intent);
        }
    }


    @Override
    public void onRefresh() {
        // Removes the no-data footer left by an earlier end of list before loading again.
        adapter.removeFooter();
        // Page 1 results are appended to houses, so without this clear the refreshed rows would be
        // duplicated. The adapter is notified right away so bound rows match the list.
        if (houses.size() > 0) {
            houses.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        presenter.loadHouseListByPage(activity, page);
    }

    @Override
    public void onLoadMore() {
        // onHouseListFailed steps page back, so the next load-more requests the failed page
        // again.
        page++;
        presenter.loadHouseListByPage(activity, page);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_layout_btn:
                // Finishes the host activity and records main tab 0 in the user cache.
                activity.finish();
                userCache.setMainTab(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHouseListLoaded(int page, List<HouseBeanList.HouseBean> list) {
        // The page parameter is the page the presenter answered for, not the field.
        if (page == 1) {
            refreshView.finishRefresh();
            // An empty first page shows the empty view and leaves houses cleared.
            if (list.size() == 0) {
                adapter.setEmptyView(emptyView);
            } else {
                adapter.clearEmptyView();
                // The items are appended in order and the adapter is notified once after the loop.
                for (HouseBeanList.HouseBean b : list) {
                    houses.add(b);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshView.finishLoadMore();
            for (HouseBeanList.HouseBean bean : list) {
                // Each bean goes in at the current end, one insert per item, so the new rows show
                // up without a full rebind.
                adapter.insertItem(houses.size(), bean);
            }
        }
        // Fewer than 15 items marks the last page. For example, 10 items turns off load-more and
        // adds the no-data footer. The houses check keeps an empty first page showing only the
        // empty view.
        if (houses.size() > 0 && list.size() < 15) {
            refreshView.setFootEnable(false);
            adapter.addNoDataFooter();
        }
    }

    @Override
    public void onHouseListFailed(int page) {
        if (page == 1) {
            refreshView.finishRefresh();
            // onRefresh has already cleared houses, so a failed refresh always ends in the empty
            // view. A failure on a later page ends load-more and steps page back.
            if (houses.size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        } else {
            refreshView.finishLoadMore();
            // Uses the failed page number passed in, so the field ends one below it.
            this.page = page - 1;
        }
    }


}
