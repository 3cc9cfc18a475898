/*
 * Lists the goods of one theme through a paged presenter. onRefresh and onLoadMore request page
 * pageNum with ten rows per page. onGoodsLoaded replaces the list on page 1, appends on later
 * pages, and enables the footer only after a full page. onError steps pageNum back after a failed
 * later page. Rows are bound in onItemBound, and item event 2 opens the detail screen.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.business.request.NewGoodsContract;
import com.rendanix.aoyuandata.ui.business.request.NewGoodsPresenter;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A mall's goods of one theme (extras goodsname = title, newType, agencyId), ten per page.
 */
public class GoodsListActivity extends BaseActivity implements RefreshLoadView.RefreshListener, ItemEventListener, NewGoodsContract.View2 {
    private List<NewGoods.ListBean> goods = new ArrayList<>();
    private HeaderFooterAdapter adapter;
    private RefreshLoadView refreshLoadView;
    private NewGoodsPresenter presenter;
    private String newType;
    private int agencyId;
    /**
     * The page last requested, counted from 1.
     */
    private int pageNum = 1;

    @Override
    public void initBundle() {
        newType = getIntent().getStringExtra("newType");
        agencyId = getIntent().getIntExtra("agencyId", 0);
        // The presenter gets a lifecycle binding that ends at DESTROY.
        presenter = new NewGoodsPresenter(this, bindLifecycle(ActivityEvent.DESTROY));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_acivitylist);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void initData() {
        header.setTitle(getIntent().getStringExtra("goodsname"), R.mipmap.ic_titlebar_back, "");
        refreshLoadView = (RefreshLoadView) findViewById(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HeaderFooterAdapter(this, goods, R.layout.item_search_commodity);
        adapter.setItemEventListener(this, false, true, false);
        recyclerView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        presenter.loadNewGoods(this, newType, pageNum, 10, agencyId);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request, so onError must undo it if that page fails.
        presenter.loadNewGoods(this, newType, ++pageNum, 10, agencyId);
    }

    @Override
    public void onGoodsLoaded(NewGoods bean) {
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        if (pageNum == 1) goods.clear();
        if (bean != null && bean.list != null) goods.addAll(bean.list);
        // Example: 23 goods arrive as pages of 10, 10 and 3, so the footer stays on after the
        // first two pages and goes off after the third; a null or empty reply also turns it off. A
        // total that is an exact multiple of ten leaves one extra request that returns nothing.
        refreshLoadView.setFootEnable(bean != null && bean.list != null && bean.list.size() == 10);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String error) {
        refreshLoadView.finishRefresh();
        refreshLoadView.finishLoadMore();
        // pageNum never drops below 1, so a failed refresh keeps the old rows and the next
        // load-more asks for page 2.
        if (pageNum > 1) pageNum--;
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        NewGoods.ListBean item = goods.get(position);
        // The image is the first comma-separated entry of imgUrl, else the first entry of
        // imgUrlArr; with neither, no image is loaded.
        String img = !Utils.isEmpty(item.imgUrl) ? item.imgUrl.split(",")[0] : item.imgUrlArr != null && item.imgUrlArr.size() > 0 ? item.imgUrlArr.get(0) : null;
        if (img != null) ImageLoader.loadThumbnail((SimpleDraweeView) holder.getView(R.id.im_commodity), Utils.ensureHttps(img));
        holder.setText(R.id.tv_commodityname, item.name);
        holder.setText(R.id.tv_shop_name, item.shopName);
        // Example: price 99 with promotion 79 shows ¥79 with ¥99 beside it. With no promotion (0
        // or less), only ¥99 shows and the second field is cleared.
        holder.setText(R.id.tv_price, "¥" + (item.newPromotionPrice > 0 ? item.newPromotionPrice : item.price));
        holder.setText(R.id.tv_price1, item.newPromotionPrice > 0 ? "¥" + item.price : "");
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        if (eventType == 2) {
            Intent intent = new Intent(this, SpecialGoodsDetailsActivity.class);
            // The id is passed as a String.
            intent.putExtra("intent_data", String.valueOf(goods.get(position).id));
            startActivity(intent);
        }
    }
}
