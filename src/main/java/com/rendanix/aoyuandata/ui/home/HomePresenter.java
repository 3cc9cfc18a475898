/*
 * Fetches data for each home-screen section from the mall service and passes the results to the
 * HomeContract.HomeView given at construction. Each load method builds a Gson JsonObject of
 * parameters. Several of them scope that object by the current mall or location read from
 * AppSession. The method then sends it through an ApiClient request or ShopApi. Most load methods
 * open the loading dialog inherited from DialogHelper first and close it in both the success and
 * failure callbacks, before calling the matching show or error method on the view. The lifecycle
 * transformer is attached to most requests so RxLifecycle can end them with the screen.
 */
package com.rendanix.aoyuandata.ui.home;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendanix.aoyuandata.api.ShopApi;
import com.rendanix.aoyuandata.api.ShopCallback;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.MallCityBean;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.bean.home.BigBrandBean;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.home.NearbyMallBean;
import com.rendanix.aoyuandata.bean.home.ShopBeanList2;
import com.rendanix.aoyuandata.bean.property.HomeBannerBean;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.executor.http.callback.ImageCallback;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

import java.util.ArrayList;

public class HomePresenter extends DialogHelper {

    /**
     * Receives every result and error; set once in the constructor and shared by all callbacks.
     */
    private final HomeContract.HomeView view;
    /**
     * Passed to ApiClient.setLifecycle and to ShopApi so each request is bound to the owning
     * screen's lifecycle.
     */
    private final LifecycleTransformer lifecycle;

    public HomePresenter(HomeContract.HomeView view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * Asks for the first page of five type-1 notices; no loading dialog is shown, and a failure
     * reaches the view as the exception's toString text.
     */
    public void loadNoticeList(Context context) {
        JsonObject param = new JsonObject();
        param.addProperty("pageIndex", 1);
        param.addProperty("pageSize", 5);
        param.addProperty("type", 1);

        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setCacheTime(10)
                .setBaseUrl("https://api.mall-service.example/wy-api/notice/")
                .initService()
                .get("list", param, new BaseSubscriber<NoticeBeanList>(NoticeBeanList.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        view.showNoticesError(e.toString());
                    }

                    @Override
                    public void onNext(NoticeBeanList data) {
                        view.showNotices(data);
                    }
                });
    }

    /**
     * 加载附近的商场列表
     *
     * @param lat     纬度
     * @param lon     经度
     */
    public void loadNearbyMalls(final Context context, double lat, double lon) {
        showLoading(context);
        JsonObject param = new JsonObject();
        param.addProperty("distance", "2000");
        // Coordinates come from the session's stored location; when none is stored, the request
        // carries only distance and size.
        CityBean cityBean = AppSession.getInstance(context).getLocation();
        if (cityBean != null) {
            param.addProperty("lat", cityBean.getLatitude());
            param.addProperty("lon", cityBean.getLongitude());
        }
        param.addProperty("size", "1");

        ApiClient.create2(context)
                .setBaseUrl("https://api.mall-service.example/wy-api/property/shop/")
                .setCacheTime(15)
                .initService()
                .get("getTheNearbyMarkey.do", param, new BaseSubscriber<JSONObject>(JSONObject.class) {


                    @Override
                    public void onFailure(ApiException e) {
                        // On failure the dialog is closed but the view receives no callback.
                        hideLoading(context);
                    }

                    @Override
                    public void onNext(JSONObject data) {
                        hideLoading(context);
                        // The response arrives as a fastjson JSONObject and is turned back into
                        // text, then parsed into NearbyMallBean.
                        NearbyMallBean nearbyMallBean = JSONObject.parseObject(data.toJSONString(), NearbyMallBean.class);
                        view.showNearbyMall(nearbyMallBean);
                    }
                });
    }

    /**
     * Posts the advertisement query; the reply is a JSON array whose elements are each mapped to
     * one HomeBannerBean.
     */
    public void loadBanners(final Context context) {
        showLoading(context);
        JsonObject param = new JsonObject();
        param.addProperty("onSale", 1);
        param.addProperty("sort", 0);
        param.addProperty("type", 0);

        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setBaseUrl("https://api.mall-service.example/wy-api/property/advertisement/")
                .initService()
                .post("advDetail", param, new BaseSubscriber<JSONArray>(JSONArray.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                    }

                    @Override
                    public void onNext(JSONArray data) {
                        hideLoading(context);
                        ArrayList<HomeBannerBean> list = new ArrayList<>();
                        // The try wraps the whole loop, so the first bad element ends it but keeps
                        // the beans already built. For example, with three adverts where the
                        // second has no advertisementImgBeans entry, only the first banner is
                        // shown.
                        try {
                            for (int i = 0, len = data.size(); i < len; i++) {
                                HomeBannerBean bean = new HomeBannerBean();
                                JSONObject jsonObject = data.getJSONObject(i);
                                // url comes from content, img from the paImgUrl of the first image
                                // in advertisementImgBeans, and type is kept as a string.
                                bean.url = jsonObject.getString("content");
                                bean.img = jsonObject.getJSONArray("advertisementImgBeans")
                                        .getJSONObject(0).getString("paImgUrl");
                                bean.type = jsonObject.getString("type");
                                list.add(bean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called even when the list is empty or parsing stopped early.
                        view.showBanners(list);
                    }
                });
    }

    /**
     * Downloads bean.img under the file name startpage.gif. On success it overwrites the caller's
     * bean.img with the uri passed to onSuccess and stores the whole bean as JSON in Prefs under
     * StartPageBean. A failure stores nothing, so any earlier saved value stays.
     */
    public void saveStartPage(Context context, final HomeBannerBean bean) {
        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .fetch(bean.img, new ImageCallback() {
                    @Override
                    public void onSuccess(String uri, String local, long size) {
                        bean.img = uri;
                        Prefs.putString("StartPageBean", JSON.toJSONString(bean));
                    }

                    @Override
                    public void onFailure(Throwable ex) {

                    }
                }, "startpage.gif");
    }

    /**
     * pn is sent as pageNum with 15 shops per page and passed back to showShopList unchanged.
     */
    public void loadShops(final Context context, final int pn) {
        showLoading(context);
        JsonArray agencyIds = new JsonArray();
        MallCityBean mallCityBean = AppSession.getInstance(context)
                .getCurrentMall();
        if (mallCityBean != null) {
            agencyIds.add(mallCityBean.mallId);
        }
        JsonObject param = new JsonObject();
        // Without a current mall, the agencyIds key is left out entirely rather than sent as an
        // empty array.
        if (agencyIds.size() > 0) {
            param.add("agencyIds", agencyIds);
        }
        param.addProperty("pageNum", pn);
        param.addProperty("pageSize", 15);
        param.addProperty("sort", 0);

        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setCacheTime(10)
                .setBaseUrl("https://api.mall-service.example/wy-api/property/shop/")
                .initService()
                .get("getShopListWithGoods.do", param, new BaseSubscriber<ShopBeanList2>(ShopBeanList2.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        // Shop-list failures go to the general showError with the exception's
                        // toString text.
                        view.showError(e.toString());
                    }

                    @Override
                    public void onNext(ShopBeanList2 data) {
                        hideLoading(context);
                        view.showShopList(pn, data);
                    }
                });
    }

    /**
     * 获取更多商家
     */
    public void loadMoreShops(final Context context) {
        // Uses the same mall scoping as loadShops but a fixed first page of 10. It delegates to
        // ShopApi.getChoiceShop, whose callback delivers either a parsed MoreShopBean or a message
        // string.
        showLoading(context);
        JsonArray agencyIds = new JsonArray();
        MallCityBean mallCityBean = AppSession.getInstance(context)
                .getCurrentMall();
        if (mallCityBean != null) {
            agencyIds.add(mallCityBean.mallId);
        }
        JsonObject param = new JsonObject();
        if (agencyIds.size() > 0) {
            param.add("agencyIds", agencyIds);
        }
        param.addProperty("pageNum", 1);
        param.addProperty("pageSize", 10);

        ShopApi.getChoiceShop(context, param, lifecycle, new ShopCallback<MoreShopBean>() {
            @Override
            public void onSuccess(MoreShopBean data) {
                hideLoading(context);
                view.showMoreShops(data);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(context);
                view.showMoreShopsError(msg);
            }
        });
    }

    /**
     * 获取新品
     */
    public void loadNewGoods(final Context context, String sort) {
        showLoading(context);
        JsonObject param = new JsonObject();
        MallCityBean mallCityBean = AppSession.getInstance(context)
                .getCurrentMall();
        if (mallCityBean != null) {
            // This endpoint takes a single agencyId property, not the agencyIds array the shop
            // requests use.
            param.addProperty("agencyId", mallCityBean.mallId);
        }
        // The caller's sort string is passed through unchanged as newType.
        param.addProperty("newType", sort);
        param.addProperty("pageNum", 1);
        param.addProperty("pageSize", 10);

        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setBaseUrl("https://api.mall-service.example/wy-api/property/newgoods/")
                .setCacheTime(15)
                .initService()
                .get("getGoodsListByTabKey.do", param, new BaseSubscriber<NewGoods>(NewGoods.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        // Reports getMessage, while the notice and shop-list failures report
                        // toString.
                        view.showNewGoodsError(e.getMessage());
                    }

                    @Override
                    public void onNext(NewGoods data) {
                        hideLoading(context);
                        view.showNewGoods(data);
                    }
                });
    }

    /**
     * 大牌精选
     */
    public void loadBigBrands(final Context context) {
        showLoading(context);
        JsonArray agencyIds = new JsonArray();
        MallCityBean mallCityBean = AppSession.getInstance(context)
                .getCurrentMall();
        if (mallCityBean != null) {
            agencyIds.add(mallCityBean.mallId);
        }
        JsonObject param = new JsonObject();
        // Always sent, even as an empty array when no current mall is set, unlike loadShops and
        // loadMoreShops.
        param.add("agencyIds", agencyIds);


        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setBaseUrl("https://api.mall-service.example/wy-api/property/shop/")
                .setCacheTime(15)
                .initService()
                .get("getTheChoiceBrand", param, new BaseSubscriber<BigBrandBean>(BigBrandBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.showBigBrandError(e.getMessage());
                    }

                    @Override
                    public void onNext(BigBrandBean data) {
                        hideLoading(context);
                        view.showBigBrand(data);
                    }
                });
    }
}
