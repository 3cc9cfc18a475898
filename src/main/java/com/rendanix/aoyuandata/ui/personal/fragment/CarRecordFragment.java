/*
 * Paged list of the user's car records, shown in a RecyclerView inside a pull-to-refresh view.
 * carList is the backing list handed to HeaderFooterAdapter. onRefresh clears it and asks
 * CarListPresenter for page 1, and onLoadMore asks for the next page. onCarsLoaded and
 * onCarsFailed end the matching refresh or load-more, fill the list, and switch between the empty
 * view, the rows and a no-data footer. Tapping a row opens ContainerActivity for that car.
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
import com.rendanix.aoyuandata.bean.property.CarBeanList;
import com.rendanix.aoyuandata.common.dates.DateUtils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.CarListContract;
import com.rendanix.aoyuandata.ui.property.presenter.CarListPresenter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄存车记录
 */

public class CarRecordFragment extends BaseFragment implements View.OnClickListener, ItemEventListener,
        RefreshLoadView.RefreshListener, CarListContract.CarListCallback {

    private RecyclerView recyclerView;
    private RefreshLoadView refreshLoadView;
    private HeaderFooterAdapter adapter;
    private View emptyView;
    /**
     * The adapter reads its rows from this list. Page 1 results are added here directly, and later
     * pages go in through adapter.insertItem at carList.size().
     */
    private ArrayList<CarBeanList.CarBean> carList = new ArrayList<>();
    private int pageIndex;

    private CarListPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_deposit_record_list, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // The presenter gets an RxLifecycle transformer bound to the PAUSE event, which ends any
        // stream composed with it when the fragment pauses.
        com.trello.rxlifecycle.LifecycleTransformer bindLifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new CarListPresenter(this, bindLifecycle);
    }

    @Override
    public void initListener(View view) {
        refreshLoadView = (RefreshLoadView) view.findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, true);
        refreshLoadView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        // The empty view is inflated once and reused by both onCarsLoaded and onCarsFailed.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_pagers, null);
        View emptyButton = emptyView.findViewById(R.id.empty_layout_btn);
        emptyButton.setOnClickListener(this);
        int divide_distance = getResources().getDimensionPixelOffset(R.dimen.pm_normal);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider, divide_distance));
        adapter = new HeaderFooterAdapter(activity, carList, R.layout.item_car_list_record);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {
    }

    /**
     * Rows are recycled, so the label and both trade texts are reset before any branch runs.
     * Otherwise a row whose codes match no branch would keep the previous car's image or price.
     * The community name comes from the local DictionaryDao lookup by agencyId, not from the row
     * itself.
     */
    @Override
    public void onItemBound(ViewHolder holder, int position) {
        CarBeanList.CarBean carBean = carList.get(position);
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(context);
        //图片
        SimpleDraweeView imageView = (SimpleDraweeView) holder.findView(R.id.item_img);
        ImageLoader.loadThumbnail(imageView, carBean.mainImg);
        //标题
        holder.setText(R.id.item_title, carBean.htTitle);
        //标签
        int isAudit = carBean.isAudit;
        int rcStatus = carBean.rcStatus;
        int auditFlag = carBean.auditFlag;
        holder.setImageResource(R.id.item_label, 0);
        // The label depends first on isAudit 1; isAudit 2 then depends on auditFlag, and auditFlag
        // 2 further on rcStatus. For example, isAudit 2, auditFlag 2 and rcStatus 3 fall to the
        // last else and show ic_trusteeship_through, while isAudit 0 leaves no label.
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
                    holder.setImageResource(R.id.item_label, R.mipmap.ic_trusteeship_through);
                }
            }
        }
        //玩法
        int type = carBean.type;
        // Type 1 shows the monthly rent and type 2 the sale price. Other types leave both texts
        // empty.
        holder.setText(R.id.item_state, "");
        holder.setText(R.id.item_price, "");
        if (type == 1) {
            holder.setText(R.id.item_state, R.string.trade_way_rent);
            holder.setText(R.id.item_price, carBean.rent + "元/月");
        } else if (type == 2) {
            holder.setText(R.id.item_state, R.string.trade_way_sell);
            holder.setText(R.id.item_price, carBean.price + "万起");
        }
        //发布时间
        holder.setText(R.id.item_date, "发布时间: " + DateUtils.formatDate("yyyy-MM-dd", carBean.createdDate));
        //小区
        holder.setText(R.id.item_community_name, dictionaryDao.getCommunityName(carBean.agencyId));
    }

    @Override
    public void onItemEvent(int type, int position, View view, Object data) {
        switch (type) {
            // Event type 2 opens ContainerActivity with the car's id and agencyId. The extras are
            // only added while the list has rows, so with an empty list the screen starts without
            // them.
            case 2:
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1016);
                if (carList.size() > 0) {
                    intent.putExtra("intent_data", carList.get(position).id);
                    intent.putExtra("intent_another_data", carList.get(position).agencyId);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Any no-data footer from the last round is removed and the rows are cleared before page 1 is
     * requested, so the new first page is not appended to old data.
     */
    @Override
    public void onRefresh() {
        adapter.removeFooter();
        if (carList.size() > 0) {
            carList.clear();
            adapter.notifyDataSetChanged();
        }
        pageIndex = 1;
        presenter.loadCars(activity, pageIndex);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        presenter.loadCars(activity, pageIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_layout_btn:
                activity.finish();
                userCache.setMainTab(0);
                break;
            default:
                break;
        }
    }

    /**
     * pager tells which request this answers: 1 ends the pull refresh, and anything else ends a
     * load-more. An empty first page shows the empty view. Rows of later pages are inserted one by
     * one at the current end of the list.
     */
    @Override
    public void onCarsLoaded(int pager, List<CarBeanList.CarBean> headBeanList) {
        if (pager == 1) {
            refreshLoadView.finishRefresh();
            if (headBeanList.size() == 0) {
                adapter.setEmptyView(emptyView);
            } else {
                adapter.clearEmptyView();
                for (CarBeanList.CarBean carBean : headBeanList) {
                    carList.add(carBean);
                }
                adapter.notifyDataSetChanged();
            }

        } else {
            refreshLoadView.finishLoadMore();
            for (CarBeanList.CarBean carBean : headBeanList) {
                adapter.insertItem(carList.size(), carBean);
            }
        }
        // A batch shorter than 15 is taken as the last page, so load-more is switched off and the
        // no-data footer is added. For example, a second page of 7 rows triggers this, but an
        // empty first page does not, because carList is still empty.
        if (carList.size() > 0 && headBeanList.size() < 15) {
            refreshLoadView.setFootEnable(false);
            adapter.addNoDataFooter();
        }
    }

    /**
     * Only status 1 is handled: it ends the refresh and shows the empty view when nothing has
     * loaded yet. Other statuses leave the refresh view as it is.
     */
    @Override
    public void onCarsFailed(int status) {
        if (status == 1) {
            refreshLoadView.finishRefresh();
            if (carList.size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        }
    }
}
