/*
 * Lists listings page by page and lets the user filter or re-sort them through a row of spinners.
 * The adapter is built over carList, so carList is the shared state every callback reads and
 * changes. onRefresh and onLoadMore send the three spinner texts and a page number to the
 * presenter, which answers through onCarsLoaded or onCarsFailed; those append rows, keep
 * pageNumber in step and switch the empty view and end-of-list footer. A spinner tap opens a popup
 * fed by DictionaryDao, and a selection either re-sorts the loaded rows by distance locally or
 * reloads from page one.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.property.CarBeanList;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.common.widget.popup.SpinnerPopup;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.CarListContract;
import com.rendanix.aoyuandata.ui.property.presenter.CarListPresenter;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("all")
public class HostingListFragment extends BaseFragment implements View.OnClickListener,ItemEventListener,
        RefreshLoadView.RefreshListener,SpinnerPopup.SelectCallback,CarListContract.CarListCallback {

    private CarListPresenter presenter;
    private RefreshLoadView refreshView;
    private View emptyView;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;

    private LinearLayout spinnerLayout;
    private SpinnerPopup filterPopup;
    /**
     * Last page requested; set to 1 by onRefresh, raised by onLoadMore and lowered again when a
     * later page fails.
     */
    private int pageNumber;
    /**
     * Same list instance the adapter binds; onItemBound, onItemEvent and the distance sort index
     * it by position.
     */
    private ArrayList<CarBeanList.CarBean> carList = new ArrayList<CarBeanList.CarBean>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_hosting_list, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The presenter receives a lifecycle binding for the PAUSE event.
        presenter = new CarListPresenter(this, bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE));
    }

    @Override
    public void initListener(View mRootView) {
        initSpinner();
        refreshView = (RefreshLoadView) mRootView.findViewById(R.id.refreshload_view);
        refreshView.setRefreshListener(this, true, true);
        refreshView.setBackgroundColor(getResources().getColor(R.color.div_bg_color));

        // Empty page used when the first page returns nothing, or fails with no rows loaded; its
        // button is hidden.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_pagers, null);
        TextView infoText = (TextView) (emptyView.findViewById(R.id.empty_layout_info));
        infoText.setText(R.string.empty_hosting_info);
        emptyView.findViewById(R.id.empty_layout_btn).setVisibility(View.GONE);

        int spacing =getResources().getDimensionPixelOffset(R.dimen.pm_normal);
        recyclerView= (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // With no item animator, the full redraws after the distance sort and after page one swap
        // rows without animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.bg_window, spacing));

        // Rows are bound by onItemBound and taps arrive in onItemEvent.
        adapter = new HeaderFooterAdapter(activity, carList, R.layout.item_car_list);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPermissionResult(int requestCode, String namePermission, boolean isSucceed) {

    }

    /**
     * Builds one spinner per string in the array. Each gets the id R.id.spinner_0 + i, so the
     * onClick cases for spinner_1 and spinner_2 match only if those generated ids follow spinner_0
     * consecutively; entries past the third fall into the default case.
     */
    private void initSpinner() {
        String[] texts = getResources().getStringArray(R.array.array_spinner_parkingspace);

        int count = texts.length;

        spinnerLayout = (LinearLayout) viewHolder.getView(R.id.spinner_layout);
        spinnerLayout.setPadding(20,0,20,0);
        // Weight 1 on every item makes them share the row's width evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout item;
        for (int i = 0; i < count; ++i) {
            item = (LinearLayout) inflater.inflate(R.layout.layout_custom_spinner, null);
            item.setId(R.id.spinner_0 + i);
            item.setOnClickListener(this);
            ((TextView) item.findViewById(R.id.spinner_text)).setText(texts[i]);
            spinnerLayout.addView(item, lp);
        }
    }

    @Override
    public void onItemBound(ViewHolder viewHolder, int position) {
        // Fills one row: type 1 shows rent, type 2 shows price, and other types leave those two
        // views untouched; community and deposit names come from DictionaryDao by id.
        CarBeanList.CarBean data = carList.get(position);
        DictionaryDao dao = DictionaryDao.getInstance(context);

        ImageLoader.loadThumbnail((SimpleDraweeView) viewHolder.getView(R.id.item_img), data.mainImg);
        viewHolder.setText(R.id.item_title, data.htTitle);
        int type=data.type;
        if (type==1){
            viewHolder.setText(R.id.item_state, "");
            viewHolder.setText(R.id.item_price, data.rent +"");
        }else if (type==2){
            viewHolder.setText(R.id.item_state, "");
            viewHolder.setText(R.id.item_price, data.price +"");
        }

        viewHolder.setText(R.id.item_name, dao.getCommunityName(data.agencyId));
        viewHolder.setText(R.id.item_ways, dao.getDepositTypeName(data.htDtId));
        // Distance from the cached location, 0 when it cannot be computed.
        viewHolder.setText(R.id.item_distance, Utils.formatDecimal(distanceTo(data)) + "");
    }

    @Override
    public void onItemEvent(int eventType, int flag, View sender, Object data) {
        switch (eventType) {
            case 2:
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("fragment_flag", 1002);
                intent.putExtra("intent_data", carList.get(flag).id);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //计算当前城市坐标到该条目坐标的距离
    private double distanceTo(CarBeanList.CarBean data) {
        // Parses the row's coordinates, treating an empty one as 0, and measures from the cached
        // location with the map SDK. A missing location or row, or any exception such as a
        // NumberFormatException from an unparsable coordinate, yields 0.
        double distance = 0d;
        CityBean cityBean = userCache.getLocation();
        try {
            if (cityBean != null && data != null) {
                double longitude = TextUtils.isEmpty(data.Longitude) ? 0d : Double.parseDouble(data.Longitude);
                double latitude = TextUtils.isEmpty(data.latitude) ? 0d : Double.parseDouble(data.latitude);

                // LatLng takes latitude first, so both points are built as (latitude, longitude).
                distance = Double.valueOf(DistanceUtil.getDistance(new LatLng(cityBean.getLatitude(), cityBean.getLongitude()), new LatLng(latitude, longitude)));
            }
        } catch (Exception e) {

        }
        return distance;
    }

    private String spinnerText(int index) {
        // Text of the spinner at index, or an empty string when fewer spinners exist, so callers
        // can always pass three filter texts.
        return index < spinnerLayout.getChildCount() ? ((TextView) spinnerLayout.getChildAt(index).findViewById(R.id.spinner_text)).getText().toString() :
                "";
    }

    @Override
    public void onRefresh() {
        // Restarts at page one with the current spinner texts; rows are cleared only if any exist.
        if (carList.size() > 0) {
            adapter.clearItems();
        }
        pageNumber = 1;
        presenter.loadFilteredCars(activity, spinnerText(0), spinnerText(1), spinnerText(2), pageNumber);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request and onCarsFailed lowers it again, so after page 3
        // fails the next load more asks for page 3 again.
        pageNumber++;
        presenter.loadFilteredCars(activity, spinnerText(0), spinnerText(1), spinnerText(2), pageNumber);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Tapping the spinner whose popup is open just closes it and returns, skipping the arrow
        // rotation below.
        if (filterPopup != null && viewId == filterPopup.getCallbackId() && filterPopup.isShowing()) {
            // 点击spinner时，如果屏幕内已经存在对应popup，则直接关闭
            filterPopup.dismiss();
            return;
        } else {
            interceptBack(); // 点击spinner时，如果屏幕内已经存在其他popup，则先关闭再打开下一个
            // Reset so that a tap that builds no popup ends with null and takes the clearAnimation
            // branch at the end.
            filterPopup = null;
        }

        // Rotates the tapped spinner's arrow; it is cleared when the popup is dismissed, or at
        // once if no popup was built.
        AnimationUtils2.rotate(v.findViewById(R.id.spinner_img), null);

        switch (viewId) {
            case R.id.empty_layout_btn:
                // Finishes the host activity and stores main tab 0 in the user cache.
                activity.finish();
                userCache.setMainTab(0);
                break;
            case R.id.spinner_0:  //小区分组
                // Grouped options; an empty map builds no popup. The spinner's current text is
                // passed as the selected value and viewId as the callback id, which comes back in
                // onItemSelected.
                LinkedHashMap<String, ArrayList<String>> areas = DictionaryDao.getInstance(context).getCommunityGroups();
                if (!areas.isEmpty()) {
                    String selected = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                    filterPopup = SpinnerPopup.create(activity).setParentItems(selected, areas).setCallback(viewId, this);

                    filterPopup.showAsDropDown(v);
                }
                break;
            case R.id.spinner_1: //房租分组
                LinkedHashMap<String, ArrayList<String>> rents = DictionaryDao.getInstance(context).getCarPriceGroups();
                if (!rents.isEmpty()) {
                    String selected = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                    filterPopup = SpinnerPopup.create(activity).setParentItems(selected, rents).setCallback(viewId, this);

                    filterPopup.showAsDropDown(v);
                }
                break;
            case R.id.spinner_2: //距离
                // Distance options are a flat list, so setChildItems is used instead of parent
                // groups.
                ArrayList<String> distancePlaces = DictionaryDao.getInstance(context).getDistanceOptions();
                if (!distancePlaces.isEmpty()) {
                    String selected = ((TextView) v.findViewById(R.id.spinner_text)).getText().toString();
                    filterPopup = SpinnerPopup.create(activity).setChildItems(selected, distancePlaces).setCallback(viewId, this);

                    filterPopup.showAsDropDown(v);
                }
                break;
            default:
                break;
        }

        if (filterPopup != null) {
            // On dismiss every arrow is cleared, not only this one, since any spinner may still be
            // rotating.
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    int count = spinnerLayout.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        spinnerLayout.getChildAt(i).findViewById(R.id.spinner_img).clearAnimation();
                    }
                }
            });
        } else {
            v.findViewById(R.id.spinner_img).clearAnimation();
        }
    }

    @Override
    public void onItemSelected(int callbackId, String selection) {
        // callbackId is the spinner id given to setCallback, so the spinner is found by it; an
        // empty selection only stops its arrow.
        View spinner = viewHolder.getView(callbackId);
        if (spinner != null) {
            if (TextUtils.isEmpty(selection)) {
                spinner.findViewById(R.id.spinner_img).clearAnimation();
            } else {
                // 设置选中的text
                ((TextView) spinner.findViewById(R.id.spinner_text)).setText(selection);

                // For the distance spinner with at least two loaded rows, the loaded rows are
                // re-sorted in place; any other selection reloads from page one with the new
                // filter texts.
                if (callbackId == R.id.spinner_2 && !selection.equals("") && carList.size() > 1) {
                    boolean isSortByAsc = selection.equals("");
                    int size = carList.size();
                    // Each row's distance is computed once; -1 marks an entry that takes no part
                    // in the ranking.
                    double[] distances = new double[size];

                    // 计算距离，保存结果
                    for (int i = 0; i < size; ++i) {
                        if (carList.get(i) instanceof CarBeanList.CarBean) {
                            distances[i] = distanceTo(carList.get(i));
                        } else {
                            distances[i] = -1;
                        }
                    }

                    // Selection sort: each pass scans for the smallest (ascending) or largest
                    // (descending) non-negative distance, appends that row and sets its distance
                    // to -1 so it is not picked again. For distances 5, 2, 9 the descending passes
                    // pick rows 2, 0, 1 and the ascending ones rows 1, 0, 2.
                    double min = Double.MAX_VALUE;
                    double max = -1.0;
                    ArrayList<CarBeanList.CarBean> rankedList = new ArrayList<CarBeanList.CarBean>();
                    for (int j = 0; j < size; ++j) {
                        int index = -1;

                        // 重置最小和最大值
                        if (isSortByAsc) {
                            min = Double.MAX_VALUE;
                            for (int i = 0; i < size; ++i) {
                                if (distances[i] >= 0 && distances[i] < min) {
                                    min = distances[i];
                                    index = i;
                                }
                            }
                        } else {
                            max = -1.0;
                            for (int i = 0; i < size; ++i) {
                                if (distances[i] >= 0 && distances[i] > max) {
                                    max = distances[i];
                                    index = i;
                                }
                            }
                        }

                        // Every row with a distance is ranked; the footer row (distance -1) is not.
                        if (index < 0) break;
                        // 添加并清除records
                        rankedList.add(carList.get(index));
                        distances[index] = -1;
                    }

                    if (rankedList.size() > 0) {
                        // The ranked rows go first and the footer row stays last.
                        carList.removeAll(rankedList);
                        carList.addAll(0, rankedList);
                        // A full redraw is needed because rows moved without per-item
                        // notifications.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // 重新加载数据
                    onRefresh();
                }
            }
        }
    }

    @Override
    public void onCarsLoaded(int pageNumber, List<CarBeanList.CarBean> items) {
        // Page one: the refresh indicator stops; an empty page shows the empty view, otherwise the
        // empty view is removed and the rows are appended and redrawn.
        if (pageNumber == 1) {
            refreshView.finishRefresh();
            if (items.size() == 0) {
                // 第一页内容为空时显示空页面
                adapter.setEmptyView(emptyView);
            } else {

                adapter.clearEmptyView();

                for (CarBeanList.CarBean item : items) {
                    carList.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshView.finishLoadMore();
            for (CarBeanList.CarBean item : items) {
                // Later pages are inserted one by one at the end of the list.
                adapter.insertItem(carList.size(), item);
            }
        }

        // A page shorter than 15 rows is taken as the last one: load more is disabled and the
        // no-data footer is added. For example page 2 with 8 rows ends paging while a full 15
        // keeps it on; an empty first page with no rows adds no footer.
        if (carList.size() > 0 && items.size() < 15) {
            // 所有数据加载结束时禁用上拉加载
            refreshView.setFootEnable(false);
            adapter.addNoDataFooter();
        }
    }

    @Override
    public void onCarsFailed(int pageNumber) {
        // A failed first page shows the empty view only when nothing is loaded; a failed later
        // page rolls pageNumber back.
        if (pageNumber == 1) {
            refreshView.finishRefresh();
            if (carList.size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        } else {
            this.pageNumber--;
            refreshView.finishLoadMore();
        }
    }

    @Override
    public boolean interceptBack() {
        if (filterPopup != null && filterPopup.isShowing()) {
            // 如果当前显示的有筛选框，点back时关闭当前显示的popupwindow
            filterPopup.dismiss();
            return true;
        } else {
            return super.interceptBack();
        }
    }
}
