/*
 * Serves a shop page through eight ApiClient requests reported to a ShopContract.View2: shop
 * detail, paged goods, paged activities, adding and cancelling a collection, the collection count,
 * a page-view increment and a praise. Each method builds a JsonObject of query fields, shows the
 * DialogHelper loading dialog (loadActivities only on page 1), and calls get with a cache time of
 * 10 or 15. The BaseSubscriber's onNext casts the reply to the class it was created with and calls
 * a local onSuccess. Every success and failure path calls hideLoading(context). The three
 * collection calls share the same fields: collectionId, token and type.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.bean.business.ShopDetailsBean;
import com.rendanix.aoyuandata.bean.business.ShopGoodsDeatils;
import com.rendanix.aoyuandata.bean.property.PraiseBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class ShopPresenter extends DialogHelper {
    private final ShopContract.View2 view;
    private final LifecycleTransformer lifecycle;

    /**
     * Stores both arguments as given; view receives every result reported below.
     */
    public ShopPresenter(ShopContract.View2 view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * 请求商家详情数据
     */
    public void loadShopDetail(final Context context, int shopId) {
        // The detail request is keyed only by shopId and opens the dialog on every call.
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("shopId", shopId);
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("getShopDetail.do", object, new BaseSubscriber(ShopDetailsBean.class) {
                    @Override
                    public void onNext(Object o) {
                        // This cast relies on onNext delivering the ShopDetailsBean class the
                        // subscriber was created with.
                        onSuccess((ShopDetailsBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        // Logs the full exception, while the view receives only its message.
                        Logger.debug(e.toString());
                        hideLoading(context);//隐藏加载框
                        view.onShopDetailError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(ShopDetailsBean data) {
                        hideLoading(context);
                        view.onShopDetailLoaded(data);

                    }
                });
    }

    /**
     * 请求商家商品数据
     */
    public void loadShopGoods(final Context context, int pageIndex, int pageSize, int shopId, int userId) {
        // Goods paging uses the pageIndex key rather than pageNum, and always sends userId; the
        // dialog opens for every page, not just the first.
        showLoading(context);
        JsonObject object = new JsonObject();
        // For example, shop 12, page 1 of 20 for user 3 sends shopId 12, pageIndex 1, pageSize 20
        // and userId 3.
        object.addProperty("shopId", shopId);
        object.addProperty("pageIndex", pageIndex);
        object.addProperty("pageSize", pageSize);
        object.addProperty("userId", userId);
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("goodsList", object, new BaseSubscriber(ShopGoodsDeatils.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((ShopGoodsDeatils) o);
                    }

                    // Goods failures are reported through onShopDetailError, so the view receives
                    // them on the same callback as a failed detail request.
                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        //隐藏加载框
                        hideLoading(context);
                        //发布返回错误信息
                        view.onShopDetailError(e.getMessage());
                    }

                    public void onSuccess(ShopGoodsDeatils data) {
                        //隐藏加载框
                        hideLoading(context);
                        //发布返回数据
                        view.onShopGoodsLoaded(data);

                    }
                });
    }

    /**
     * 请求商家活动列表
     */
    public void loadActivities(final Context context, int pageIndex, int pageSize, int storeId) {
        // Page 1 shows the dialog and later pages load without it; both callbacks below still call
        // hideLoading.
        if (pageIndex == 1) showLoading(context);//第一页

        JsonObject object = new JsonObject();
        object.addProperty("pageIndex", pageIndex);//当前页
        object.addProperty("pageSize", pageSize);//分页大小
        object.addProperty("storeId", storeId);//商家id(商家/店铺id)
        // The query fields are pageIndex, pageSize and storeId, and the reply is parsed as
        // ActivityListBean.
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("list", object, new BaseSubscriber(ActivityListBean.class) {
                    @Override
                    public void onNext(Object data) {
                        onSuccess((ActivityListBean) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        Logger.debug(e.toString());
                        hideLoading(context);//隐藏加载框
                        view.onActivityListError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(ActivityListBean data) {

                        hideLoading(context);//隐藏加载框
                        view.onActivityListLoaded(data);//发布返回数据

                    }
                });

    }

    /* 添加收藏 */
    public void addCollection(final Context context, int collectionId, String token, int type) {
        // The reply is read as a plain String, which onAddCollectionSuccess receives unchanged.
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("collectionId", collectionId);//收藏对象id
        object.addProperty("token", token);//用户效验
        object.addProperty("type", type);//类型
        // This request uses the same cache time of 15 as the read requests in this class.
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("add", object, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object data) {
                        onSuccess((String) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        Logger.debug(e.toString());
                        hideLoading(context);//隐藏加载框
                        view.onAddCollectionError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(String data) {
                        hideLoading(context);//隐藏加载框
                        view.onAddCollectionSuccess(data);//发布返回数据
                    }
                });
    }

    /* 取消收藏 */
    public void cancelCollection(final Context context, int collectionId, String token, int type) {
        // Mirrors addCollection on the cancel path: the same three fields, a String result, and
        // separate success and error callbacks.
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("collectionId", collectionId);//收藏对象id
        object.addProperty("token", token);//用户效验
        object.addProperty("type", type);//类型
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("cancel", object, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object data) {
                        onSuccess((String) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        Logger.debug(e.toString());
                        hideLoading(context);//隐藏加载框
                        view.onCancelCollectionError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(String data) {
                        hideLoading(context);//隐藏加载框
                        view.onCancelCollectionSuccess(data);//发布返回数据

                    }
                });
    }

    /* 请求收藏数量 */
    public void countCollection(final Context context, int collectionId, String token, int type) {
        // Requests the count for the same collectionId, token and type; the reply is parsed as
        // Integer.
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("collectionId", collectionId);//收藏对象id
        object.addProperty("token", token);//用户效验
        object.addProperty("type", type);//类型
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("count", object, new BaseSubscriber(Integer.class) {
                    @Override
                    public void onNext(Object data) {
                        // onCollectionCountLoaded takes an int, so passing this Integer unboxes
                        // it, and a null value would throw NullPointerException there.
                        onSuccess((Integer) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        // Failure logs the exception and closes the dialog; the view gets no
                        // callback.
                        Logger.debug(e.toString());
                        hideLoading(context);//隐藏加载框
                    }

                    public void onSuccess(Integer data) {
                        hideLoading(context);//隐藏加载框
                        view.onCollectionCountLoaded(data);//发布返回数据

                    }
                });
    }

    /* 添加访问量 */
    public void addPageView(final Context context, int shopId) {
        // Increments the shop's page views with a cache time of 10; both outcomes only close the
        // dialog.
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("shopId", shopId);//商家id
        // Here setCacheTime is called before setBaseUrl, while the 15-second requests above call
        // them in the opposite order.
        ApiClient.create2(context)
                .setCacheTime(10)
                .setBaseUrl("")
                .initService()
                .get("addPageViews.do", object, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object data) {
                        onSuccess((String) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(context);//隐藏加载框
                    }

                    // The returned String is ignored, and nothing reaches the view on success
                    // either.
                    public void onSuccess(String data) {
                        hideLoading(context);//隐藏加载框
                    }
                });
    }

    /**
     * 点赞
     */
    public void praiseShop(final Context context, JsonObject object) {
        // Praises using the caller-built object as the query, so its fields are whatever the
        // caller set.
        showLoading(context);
        ApiClient.create2(context)
                .setCacheTime(10)
                .setBaseUrl("")
                .initService()
                .get("agree", object, new BaseSubscriber(PraiseBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((PraiseBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        ToastUtils.showShort("");
                        hideLoading(context);//隐藏加载框
                    }

                    public void onSuccess(PraiseBean data) {
                        // The view is updated before the dialog closes, the reverse of the other
                        // success handlers in this class.
                        view.onPraised(data);
                        hideLoading(context);//隐藏加载框
                    }
                });
    }
}
