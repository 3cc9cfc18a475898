/*
 * Drives a shop list screen through three ApiClient requests, each with a cache time of 15: the
 * paged shop list with goods, the floor map for an agency, and the shop types. Each BaseSubscriber
 * casts the reply to its bean and reports to a ShopListContract.View2. The list and floor-map
 * callbacks close the dialog with ((BaseActivity) context).hideLoading(), so those two need the
 * context to be a BaseActivity. loadShopTypes uses the inherited hideLoading(context) instead. A
 * failed shop-type request is only logged.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.MapFoolrBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.ShopListWithGoodsBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class ShopListPresenter extends DialogHelper {

    private ShopListContract.View2 view;
    private LifecycleTransformer lifecycle;

    /**
     * Stores the view that receives all results below.
     */
    public ShopListPresenter(ShopListContract.View2 view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;

    }

    /**
     * 请求商家列表数据
     */
    public void loadShopList(final Context context, int agencyId, int floorId, int pageNum, int pageSize, int shopTypeId, int sort) {
        //通知正在请求数据

        if (pageNum == 1)
            //显示加载框；
            showLoading(context);//第一页

        //参数封装
        JsonObject object = new JsonObject();
        // -1 means no filter for floor or shop type, and the key is dropped; for example, floorId
        // -1 with shopTypeId 3 sends shopTypeId 3 but no floorId.
        if (floorId != -1) object.addProperty("floorId", floorId);
        if (shopTypeId != -1) object.addProperty("shopTypeId", shopTypeId);
        // agencyIds is always a one-element array (agencyId 5 gives [5]), and sort, pageNum and
        // pageSize are always sent.
        JsonArray array = new JsonArray();
        array.add(agencyId);
        object.add("agencyIds", array);
        object.addProperty("sort", sort);
        object.addProperty("pageNum", pageNum);
        object.addProperty("pageSize", pageSize);
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("getShopListWithGoods.do", object, new BaseSubscriber(ShopListWithGoodsBean.class) {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber was built with ShopListWithGoodsBean.class, and this cast
                        // relies on onNext delivering that class.
                        onSuccess((ShopListWithGoodsBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        // Logs the exception before the cast to BaseActivity below, which throws
                        // ClassCastException if context is any other kind of Context.
                        Logger.debug(e.toString());
                        ((BaseActivity) context).hideLoading();//隐藏加载框
                        view.onShopListError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(ShopListWithGoodsBean data) {

                        ((BaseActivity) context).hideLoading();//隐藏加载框
                        // Success passes the whole bean to the view after the dialog is closed.
                        view.onShopListLoaded(data);//发布返回数据

                    }
                });

    }

    /*获取地图和楼层数据*/
    public void loadFloorMap(final Context context, int agencyId) {
        // Unlike the shop list, this request opens the dialog on every call, and its query holds
        // only agencyId.
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("agencyId", agencyId);
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("list", object, new BaseSubscriber(MapFoolrBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((MapFoolrBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        Logger.debug(e.toString());
                        ((BaseActivity) context).hideLoading();//隐藏加载框
                        // Only the exception message reaches the view; the full exception goes to
                        // the log above.
                        view.onFloorMapError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(MapFoolrBean data) {
                        ((BaseActivity) context).hideLoading();//隐藏加载框
                        view.onFloorMapLoaded(data);

                    }
                });
    }

    /*获取店铺类型集合*/
    public void loadShopTypes(final Context context) {
        // Sends an empty JsonObject, so this request has no query fields.
        showLoading(context);
        JsonObject object = new JsonObject();
        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("getAllShopType.do", object, new BaseSubscriber(ModerClassifyBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((ModerClassifyBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        Logger.debug(e.toString());
                        // Failure logs the exception and closes the dialog, but calls no view
                        // method.
                        hideLoading(context);//隐藏加载框
                    }

                    public void onSuccess(ModerClassifyBean data) {
                        hideLoading(context);//隐藏加载框
                        // The dialog is closed before the view receives the shop types.
                        view.onShopTypesLoaded(data);

                    }
                });
    }
}
