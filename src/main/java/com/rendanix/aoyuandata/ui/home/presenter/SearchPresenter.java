/*
 * Runs keyword searches for shops and goods on the server and reports each outcome to a
 * SearchContract.SearchView. Each search method builds a JSON object with keyWord, pageNo and
 * pageSize and sends a GET through ApiClient. The request takes a BaseSubscriber built with the
 * bean class that the response is cast to. Its onNext forwards the cast bean to the view, and its
 * onFailure logs the error and passes on the error message. Both methods cast the Context to
 * BaseActivity to control the loading indicator, so callers must pass a BaseActivity.
 */
package com.rendanix.aoyuandata.ui.home.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.home.SearchCommodityBean;
import com.rendanix.aoyuandata.bean.home.SearchShopBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class SearchPresenter {
    private final SearchContract.SearchView view;
    private final LifecycleTransformer lifecycle;

    public SearchPresenter(SearchContract.SearchView view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void searchShops(final Context context, String keyWords, int page, int count) {
        ((BaseActivity) context).showLoading();
        JsonObject params = new JsonObject();
        params.addProperty("keyWord", keyWords);
        params.addProperty("pageNo", page);
        params.addProperty("pageSize", count);
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("findShopsByKeyWord.do", params, new BaseSubscriber(SearchShopBean.class) {
                    @Override
                    public void onNext(Object response) {
                        // The cast matches the SearchShopBean class this subscriber was built
                        // with; any other response type would throw ClassCastException here.
                        onShopSuccess((SearchShopBean) response);
                    }

                    @Override
                    public void onFailure(ApiException error) {
                        Logger.debug("" + error.toString());
                        ((BaseActivity) context).hideLoading();
                        view.onShopError(error.getMessage());
                    }

                    public void onShopSuccess(SearchShopBean response) {

                        ((BaseActivity) context).hideLoading();
                        view.onShopResult(response);
                    }
                });
    }

    /**
     * Uses the same request flow as searchShops, but against findGoodsByKeyWord.do. It does not
     * show the loading indicator itself, yet both of its callbacks still call hideLoading.
     */
    public void searchGoods(final Context context, String keyWords, int page, int count) {

        JsonObject params = new JsonObject();
        params.addProperty("keyWord", keyWords);
        params.addProperty("pageNo", page);
        params.addProperty("pageSize", count);
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("findGoodsByKeyWord.do", params, new BaseSubscriber(SearchCommodityBean.class) {
                    @Override
                    public void onNext(Object response) {
                        onCommoditySuccess((SearchCommodityBean) response);
                    }

                    @Override
                    public void onFailure(ApiException error) {
                        Logger.debug("" + error.toString());
                        ((BaseActivity) context).hideLoading();
                        view.onCommodityError(error.getMessage());
                    }

                    public void onCommoditySuccess(SearchCommodityBean response) {

                        ((BaseActivity) context).hideLoading();
                        view.onCommodityResult(response);
                    }
                });
    }
}
