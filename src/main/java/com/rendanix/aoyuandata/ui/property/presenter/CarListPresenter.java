/*
 * Fetches pages of trusteeship entries from the pageList endpoint and hands each page to the
 * CarListCallback view. loadFilteredCars turns two space-separated filter labels into dictionary
 * ids and a trade type before sending, with pageType 1. loadCars sends only the paging fields,
 * with pageType 2. Both show the DialogHelper loading dialog before the request, hide it in either
 * callback, and echo the requested page number back with the results.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.CarBeanList;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.CarListContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class CarListPresenter extends DialogHelper {

    /**
     * Receives loaded pages from both methods; failures reach it only from loadFilteredCars.
     */
    private final CarListContract.CarListCallback view;

    private final LifecycleTransformer lifecycle;

    public CarListPresenter(CarListContract.CarListCallback view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void loadFilteredCars(Context context, String region, String priceString, String zone, int page) {
        showLoading(context);
        JsonObject in = new JsonObject();
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(context);
        // region is "<city> <area>"
        if (!TextUtils.isEmpty(region) && region.contains(" ")) {
            // The contains check lets through only labels with a space. For "A B C" only "A" and
            // "B" are looked up, and a leading space makes the city lookup run on an empty name.
            String cityId = dictionaryDao.getCityIdByName(region.split(" ")[0]);
            // Ids the dictionary cannot resolve are left out rather than sent empty.
            if (!TextUtils.isEmpty(cityId))
                in.addProperty("cityId", cityId);
            // A trailing space, as in "A ", passes the contains check, but split drops the
            // trailing empty string and returns one element, so this length check keeps index 1
            // from being read.
            String areaId = region.split(" ").length > 1 ? dictionaryDao.getCommunityIdByName(region.split(" ")[1]) : null;
            if (!TextUtils.isEmpty(areaId))
                in.addProperty("areaId", areaId);
        }
        // priceString is "<trade type> <price range>"
        if (!TextUtils.isEmpty(priceString) && priceString.contains(" ")) {
            String[] array = priceString.split(" ");
            // The first token picks type 1 or 2 by exact match; any other label sends no type at
            // all.
            if ("租赁(元/月)".equals(array[0])) {
                in.addProperty("type", 1);
            } else if ("售卖(万)".equals(array[0])) {
                in.addProperty("type", 2);
            }
            // The price range goes out as its raw text unless it equals the fixed label, in which
            // case priceSection is omitted; a trailing-space label such as "X " yields one element
            // and no range.
            if (array.length > 1 && !"不限".equals(array[1])) {
                in.addProperty("priceSection", array[1]);
            }
        }
        // Page size, pageType 1 and htTssId 2 are fixed for every filtered request; only the page
        // index varies between calls.
        in.addProperty("pageIndex", page);
        in.addProperty("pageSize", 15);
        in.addProperty("pageType", 1);
        in.addProperty("htTssId", 2);
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/trusteeship/").
                initService().post("pageList", in, new BaseSubscriber<CarBeanList>(CarBeanList.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                // Reports the failed page number so the view knows which page did not arrive.
                view.onCarsFailed(page);
            }

            @Override
            public void onSuccess(CarBeanList data) {
                hideLoading(context);
                // Only data.list is passed on, not the whole bean, together with the requested
                // page.
                view.onCarsLoaded(page, data.list);
            }
        });
    }

    /**
     * Requests an unfiltered page with pageType 2; on failure the dialog closes and the view is
     * not called.
     */
    public void loadCars(Context context, int page) {
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("pageIndex", page);
        in.addProperty("pageSize", 15);
        in.addProperty("pageType", 2);
        in.addProperty("htTssId", 2);
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/trusteeship/").
                initService().post("pageList", in, new BaseSubscriber<CarBeanList>(CarBeanList.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
            }

            @Override
            public void onSuccess(CarBeanList data) {
                hideLoading(context);
                view.onCarsLoaded(page, data.list);
            }
        });
    }

}
