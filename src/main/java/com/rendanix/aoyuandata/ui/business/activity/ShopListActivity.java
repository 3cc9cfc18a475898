/*
 * Lists a mall's shops through a paged presenter, with two spinner filters. initData starts three
 * requests at once: shop types, the floor map and page 1 of the shops. Each reply that fills a
 * spinner puts an "all" entry first, so a spinner position is the list index plus one. Picking an
 * entry sets shopTypeId or floorId (-1 for the "all" entry) and reloads from page 1. Page 1
 * replaces the rows, later pages append, the footer stays on only after a full page of ten, and a
 * failed later page is stepped back.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.MapFoolrBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.ShopListWithGoodsBean;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.business.request.ShopListContract;
import com.rendanix.aoyuandata.ui.business.request.ShopListPresenter;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A mall's shops (extra mallId, else the current mall), filtered by shop type (extras shopTypeId,
 * shopTypeName; -1 = all) and by floor, ten per page.
 */
public class ShopListActivity extends BaseActivity implements RefreshLoadView.RefreshListener, ItemEventListener, ShopListContract.View2 {
    private List<ShopListWithGoodsBean.ListBean> shops = new ArrayList<>();
    private List<ModerClassifyBean.ShopTypesBean> types = new ArrayList<>();
    private MapFoolrBean floors = new MapFoolrBean();
    private HeaderFooterAdapter adapter;
    private RefreshLoadView refreshLoadView;
    private Spinner typeSpinner, floorSpinner;
    private ShopListPresenter presenter;
    /**
     * floorId -1 means every floor, and shopTypeId uses -1 the same way. pageNum is the page last
     * requested, starting at 1.
     */
    private int mallId, shopTypeId, floorId = -1, pageNum = 1;

    @Override
    public void initBundle() {
        // Without a mallId extra, the current mall's id is used, or 0 when no current mall is set.
        int current = userCache.getCurrentMall() == null ? 0 : userCache.getCurrentMall().mallId;
        mallId = getIntent().getIntExtra("mallId", current);
        shopTypeId = getIntent().getIntExtra("shopTypeId", -1);
        presenter = new ShopListPresenter(this, bindLifecycle(ActivityEvent.DESTROY));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_shop_list);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("shopTypeName");
        header.setTitle(title == null ? "找店铺" : title, R.mipmap.ic_titlebar_back, "");
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        floorSpinner = (Spinner) findViewById(R.id.spinner_floor);
        refreshLoadView = (RefreshLoadView) findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HeaderFooterAdapter(this, shops, R.layout.item_shoplist);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
        presenter.loadShopTypes(this);
        presenter.loadFloorMap(this, mallId);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        presenter.loadShopList(this, mallId, floorId, pageNum, 10, shopTypeId, 0);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request, so onShopListError steps it back if that
        // page fails.
        presenter.loadShopList(this, mallId, floorId, ++pageNum, 10, shopTypeId, 0);
    }

    @Override
    public void onShopListLoaded(ShopListWithGoodsBean data) {
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        if (pageNum == 1) shops.clear();
        if (data != null && data.list != null) shops.addAll(data.list);
        // Example: 14 matching shops give a full page of 10 with the footer on, then a page of 4
        // with it off; a null reply also turns it off.
        refreshLoadView.setFootEnable(data != null && data.list != null && data.list.size() == 10);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShopListError(String error) {
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        // A failed refresh leaves pageNum at 1 and keeps the old rows.
        if (pageNum > 1) pageNum--;
    }

    @Override
    public void onShopTypesLoaded(ModerClassifyBean data) {
        if (data == null || data.shopTypes == null) return;
        types = data.shopTypes;
        List<String> names = new ArrayList<>();
        names.add("全部分类");
        int selected = 0;
        for (int i = 0; i < types.size(); i++) {
            names.add(types.get(i).name);
            // Example: when shopTypeId 7 is the third type, selected becomes 3; an id that matches
            // no type selects the "all" entry.
            if (types.get(i).shopTypeId == shopTypeId) selected = i + 1;
        }
        bindSpinner(typeSpinner, names, selected);
    }

    @Override
    public void onFloorMapLoaded(MapFoolrBean data) {
        // An empty floor list is accepted and leaves only the "all" entry.
        if (data == null) return;
        floors = data;
        List<String> names = new ArrayList<>();
        names.add("全部楼层");
        for (MapFoolrBean.FoolrBean floor : floors) names.add(floor.name);
        bindSpinner(floorSpinner, names, 0);
    }

    @Override
    public void onFloorMapError(String e) {
    }

    /**
     * Shared by both spinners: the listener tells them apart by identity, maps position 0 to -1,
     * and otherwise looks up position - 1 in types or floors. Example: floor position 2 sets
     * floorId to floors.get(1).flId.
     */
    private void bindSpinner(final Spinner spinner, List<String> names, int selected) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setSelection(selected, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinner == typeSpinner) shopTypeId = position == 0 ? -1 : types.get(position - 1).shopTypeId;
                else floorId = position == 0 ? -1 : floors.get(position - 1).flId;
                // Each filter change restarts paging at page 1 with both current filters.
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        ShopListWithGoodsBean.ListBean shop = shops.get(position);
        ImageLoader.loadThumbnail((SimpleDraweeView) holder.getView(R.id.item_img), Utils.ensureHttps(shop.imgUrl));
        holder.setText(R.id.item_shop_name, shop.name);
        // The selling-point line starts with the floor name and a space.
        holder.setText(R.id.item_sellingPoint, shop.floorName + " " + shop.sellingPoint);
        // Html.fromHtml renders the per-person suffix smaller; for example, 85 shows as ¥85
        // followed by a small /人.
        holder.setText(R.id.item_money, Html.fromHtml("¥" + shop.perConsumption + "<small>/人</small>"));
        // The view count shown is the sum of both counters; for example, 120 and 30 give 150.
        holder.setText(R.id.item_page_views, String.valueOf(shop.pageViews + shop.extraViews));
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        if (eventType == 2) {
            Intent intent = new Intent(this, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1005);
            // The shop id is passed as the extra itself, not as a String; only event type 2 opens
            // the container screen.
            intent.putExtra("intent_data", shops.get(position).id);
            startActivity(intent);
        }
    }
}
