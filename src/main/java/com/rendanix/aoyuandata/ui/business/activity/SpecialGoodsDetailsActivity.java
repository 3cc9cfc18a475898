/*
 * Renders one good by asking the goods search for its id and filling the detail layout from the
 * hit whose id matches. initBundle reads the id, and initData builds a presenter tied to the
 * destroy event and requests page 1. onCommodityResult then either renders the match or requests
 * the next page. The page field is the state these two methods share.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.home.SearchCommodityBean;
import com.rendanix.aoyuandata.bean.home.SearchShopBean;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.home.presenter.SearchContract;
import com.rendanix.aoyuandata.ui.home.presenter.SearchPresenter;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * One good's page. The tree has no goods-detail call, so the good (intent_data = its id, a String
 * or an int) is looked up through the goods search, which also matches ids; of its hits, only the
 * one with that id is shown, page after page until it is found.
 */
public class SpecialGoodsDetailsActivity extends BaseActivity implements SearchContract.SearchView {
    private String goodsId;
    private SearchPresenter presenter;
    private int page = 1;

    @Override
    public void initBundle() {
        // String.valueOf gives one text form for either extra type; an int 42 becomes "42", which
        // is then compared with each hit's id.
        goodsId = String.valueOf(getIntent().getExtras().get("intent_data"));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_goods_details);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void initData() {
        header.setTitle("商品详情", R.mipmap.ic_titlebar_back, "");
        showLoading();
        presenter = new SearchPresenter(this, bindLifecycle(ActivityEvent.DESTROY));
        // Ten hits per page; the page * 10 test in onCommodityResult assumes this same size.
        presenter.searchGoods(this, goodsId, page, 10);
    }

    @Override
    public void onCommodityResult(SearchCommodityBean bean) {
        // An empty or missing result ends the lookup here, and no further page is requested.
        if (bean == null || bean.result == null || bean.result.isEmpty()) {
            return;
        }
        SearchCommodityBean.ResultBean goods = null;
        // The loop does not stop at the first match, so if several hits share the id, the last one
        // is kept.
        for (SearchCommodityBean.ResultBean hit : bean.result) {
            if (goodsId.equals(hit.id)) {
                goods = hit;
            }
        }
        if (goods == null) {
            // Paging goes on only while the total is above the hits covered so far. With
            // totalCount 25, page 3 is still requested after page 2 (20). After page 3 (30) the
            // lookup ends and nothing is shown.
            if (bean.totalCount > page * 10) {
                presenter.searchGoods(this, goodsId, ++page, 10);
            }
            return;
        }
        if (!Utils.isEmpty(goods.imgUrl)) {
            // imgUrl can hold several comma-separated addresses; only the first is loaded.
            ImageLoader.loadThumbnail((SimpleDraweeView) findViewById(R.id.im_commodity), Utils.ensureHttps(goods.imgUrl.split(",")[0]));
        }
        viewHolder.setText(R.id.tv_commodityname, goods.name);
        viewHolder.setText(R.id.tv_shop_name, goods.shopName);
        viewHolder.setText(R.id.tv_selling_point, goods.sellingPoint);
        // A positive promotionPrice wins; otherwise price is shown, so promotionPrice 0 and price
        // 99 give "¥99".
        viewHolder.setText(R.id.tv_price, "¥" + (goods.promotionPrice > 0 ? goods.promotionPrice : goods.price));
    }

    @Override
    public void onCommodityError(String errorCode) {
        ToastUtils.showShort(errorCode);
    }

    @Override
    public void onShopResult(SearchShopBean searchShopBean) {
    }

    @Override
    public void onShopError(String errorCode) {
    }
}
