/*
 * Fetches the parts of one mall's home page, each through its own independent request, and reports
 * every result to a single BusinessDataCallback. The parts are banners, activities, shop types,
 * limited goods, extra shops and the filtered shop list. Every request is built by client(), which
 * attaches the lifecycle and a cache time of 15. The methods may be called in any order. Only
 * loadShopList shows a loading dialog.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.bean.business.AdvertisementBean;
import com.rendanix.aoyuandata.bean.business.ModerClassifyBean;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.bean.home.ShopBeanList2;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * 商场主页: the same advertisement, activity, shop-type, goods and shop calls as the home page and
 * the shop screens, for one mall (agencyId).
 */
public class BusinessPresenter extends DialogHelper {
    private final BusinessDataView.BusinessDataCallback view;
    private final LifecycleTransformer lifecycle;

    public BusinessPresenter(BusinessDataView.BusinessDataCallback view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * Shared builder, so every call gets the same lifecycle and cache setting. Calls to relative
     * endpoints pass an empty baseUrl.
     */
    private ApiClient client(Context context, String baseUrl) {
        return ApiClient.create2(context).setLifecycle(lifecycle).setBaseUrl(baseUrl).setCacheTime(15).initService();
    }

    public void loadAdvertisements(Context context, String duration, String quantity) {
        JsonObject param = new JsonObject();
        param.addProperty("duration", duration);
        param.addProperty("quantity", quantity);
        client(context, "https://api.mall-service.example/wy-api/property/advertisement/")
                .post("advDetail", param, new BaseSubscriber<AdvertisementBean>(AdvertisementBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        // A failure reaches the view as a null banner object rather than through
                        // an error method, so onBannersLoaded must accept null.
                        view.onBannersLoaded(null);
                    }

                    @Override
                    public void onNext(AdvertisementBean data) {
                        view.onBannersLoaded(data);
                    }
                });
    }

    public void loadActivityList(Context context, int pageIndex, int pageSize, int mallId) {
        JsonObject param = new JsonObject();
        param.addProperty("pageIndex", pageIndex);
        param.addProperty("pageSize", pageSize);
        param.addProperty("agencyId", mallId);
        // Unlike ActivityListPresenter, the page size comes from the caller and no dialog is
        // shown.
        client(context, "").get("list", param, new BaseSubscriber<ActivityListBean>(ActivityListBean.class) {
            @Override
            public void onFailure(ApiException e) {
                view.onActivityListFailed(e.getMessage());
            }

            @Override
            public void onNext(ActivityListBean data) {
                view.onActivityListLoaded(data);
            }
        });
    }

    public void loadClassify(Context context) {
        // Shop types take no parameters, and failures are dropped, so the view gets no call at all
        // when this request fails.
        client(context, "").get("getAllShopType.do", new JsonObject(), new BaseSubscriber<ModerClassifyBean>(ModerClassifyBean.class) {
            @Override
            public void onFailure(ApiException e) {
            }

            @Override
            public void onNext(ModerClassifyBean data) {
                view.onClassifyLoaded(data);
            }
        });
    }

    public void loadLimitGoods(Context context, String newType, int pageNum, int pageSize, int mallId) {
        JsonObject param = new JsonObject();
        param.addProperty("agencyId", mallId);
        param.addProperty("newType", newType);
        param.addProperty("pageNum", pageNum);
        param.addProperty("pageSize", pageSize);
        client(context, "https://api.mall-service.example/wy-api/property/newgoods/")
                .get("getGoodsListByTabKey.do", param, new BaseSubscriber<NewGoods>(NewGoods.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        view.onLimitGoodsFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(NewGoods data) {
                        view.onLimitGoodsLoaded(data);
                    }
                });
    }

    public void loadMoreShops(Context context, int mallId, int pageNum, int pageSize) {
        // The mall is sent as a one-element agencyIds array; mallId 7 goes out as agencyIds [7].
        JsonArray agencyIds = new JsonArray();
        agencyIds.add(mallId);
        JsonObject param = new JsonObject();
        param.add("agencyIds", agencyIds);
        param.addProperty("pageNum", pageNum);
        param.addProperty("pageSize", pageSize);
        client(context, "https://api.example/wy-api/property/shop/")
                .get("getTheChoiceShop", param, new BaseSubscriber<MoreShopBean>(MoreShopBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                    }

                    @Override
                    public void onNext(MoreShopBean data) {
                        // A reply with no list is ignored, as are failures, so onMoreShopsLoaded
                        // is called only with a non-null list.
                        if (data != null && data.list != null) {
                            view.onMoreShopsLoaded(data);
                        }
                    }
                });
    }

    /**
     * A floorId or shopTypeId of -1 means no filter, and that key is left out of the request. Sort
     * and paging are always sent.
     */
    public void loadShopList(final Context context, int mallId, int floorId, int pageNum, int pageSize, int shopTypeId, int sort) {
        showLoading(context);
        JsonArray agencyIds = new JsonArray();
        agencyIds.add(mallId);
        JsonObject param = new JsonObject();
        if (floorId != -1) param.addProperty("floorId", floorId);
        if (shopTypeId != -1) param.addProperty("shopTypeId", shopTypeId);
        param.add("agencyIds", agencyIds);
        param.addProperty("sort", sort);
        param.addProperty("pageNum", pageNum);
        param.addProperty("pageSize", pageSize);
        client(context, "https://api.mall-service.example/wy-api/property/shop/")
                .get("getShopListWithGoods.do", param, new BaseSubscriber<ShopBeanList2>(ShopBeanList2.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.onShopListFailed(e.getMessage());
                        // The same message is passed to both callbacks, so a view implementing
                        // both reacts for the list and for load-more.
                        view.onLoadMoreFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(ShopBeanList2 data) {
                        hideLoading(context);
                        view.onShopListLoaded(data);
                    }
                });
    }
}
