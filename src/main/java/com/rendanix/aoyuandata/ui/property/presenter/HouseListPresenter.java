/*
 * Builds filter and paging parameters for a house listing query and posts them to the trusteeship
 * "pageList" endpoint, then hands the page of results or a failure back to a HouseListCallback.
 * loadHouseList turns display names into ids through DictionaryDao, and it adds only the filters
 * that resolve to a non-empty value. loadHouseListByPage sends paging keys alone. Both methods
 * show the inherited loading dialog before the request and hide it in either callback. Both also
 * echo the requested pageIndex back, so the view can tell which page answered.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.HouseBeanList;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.HouseListContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class HouseListPresenter extends DialogHelper {

    /**
     * Receives every result of this class, and each callback passes pageIndex along with the
     * outcome.
     */
    private final HouseListContract.HouseListCallback view;
    /**
     * Handed to ApiClient.setLifecycle on every request, so each call is bound to the owner's
     * lifecycle.
     */
    private final LifecycleTransformer lifecycle;

    public HouseListPresenter(HouseListContract.HouseListCallback v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }


    /**
     * Each string argument is a display value, and an empty or null one adds no key. cityName and
     * datauCommunityName are read as space-separated tokens, and a value without a space is
     * ignored entirely, so "X" alone sends no city filter.
     */
    public void loadHouseList(Context ctx, String cityName, String datauCommunityName,
                              String houseTypeName, String renovationTypeName, int pageIndex) {
        showLoading(ctx);

        JsonObject params = new JsonObject();

        DictionaryDao dictionaryDao = DictionaryDao.getInstance(ctx);
        // Only the first two tokens are read. With cityName "A B", getCityIdByName gets "A" and
        // getCommunityIdByName gets "B". Each id is sent only if its lookup returns non-empty.
        if (!TextUtils.isEmpty(cityName) && cityName.contains(" ")) {
            String cityId = dictionaryDao.getCityIdByName(cityName.split(" ")[0]);
            if (!TextUtils.isEmpty(cityId))
                params.addProperty("cityId", cityId);
            // String.split drops trailing empty tokens, so "A " yields one token and areaId stays
            // null even though the string contains a space.
            String areaId = cityName.split(" ").length > 1 ? dictionaryDao.getCommunityIdByName(cityName.split(" ")[1]) : null;
            if (!TextUtils.isEmpty(areaId))
                params.addProperty("areaId", areaId);
        }

        if (!TextUtils.isEmpty(datauCommunityName) && datauCommunityName.contains(" ")) {

            // The first token picks the listing type: one fixed label maps to 1, the other to 2,
            // and anything else sends no type key.
            String[] splitString = datauCommunityName.split(" ");

            if ("租赁(元/月)".equals(splitString[0]))
                params.addProperty("type", 1);
            else if ("售卖(万)".equals(splitString[0]))
                params.addProperty("type", 2);

            // The second token is sent verbatim as priceSection unless it equals the fixed label
            // checked here. By the same trailing-space rule, "X " sends no price section.
            if (splitString.length > 1 && !"不限".equals(splitString[1]))
                params.addProperty("priceSection", splitString[1]);
        }

        if (!TextUtils.isEmpty(houseTypeName)) {
            String htId = dictionaryDao.getHouseTypeCodeByName(houseTypeName);
            if (!TextUtils.isEmpty(htId))
                params.addProperty("htId", htId);
        }

        if (!TextUtils.isEmpty(renovationTypeName)) {
            String htRtId = dictionaryDao.getRenovationTypeCodeByName(renovationTypeName);
            if (!TextUtils.isEmpty(htRtId))
                params.addProperty("htRtId", htRtId);
        }

        // Paging is fixed at 15 per page. pageType 1 here differs from the 2 sent by
        // loadHouseListByPage.
        params.addProperty("pageIndex", pageIndex);
        params.addProperty("pageSize", 15);
        params.addProperty("pageType", 1);
        params.addProperty("htTssId", 1);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/trusteeship/").initService()
                .post("pageList", params, new BaseSubscriber(HouseBeanList.class) {
                    @Override
                    public void onNext(Object o) {
                        // onNext casts to HouseBeanList, the same class given to BaseSubscriber,
                        // and forwards to onSuccess.
                        onSuccess((HouseBeanList) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        // pageIndex is captured from the enclosing call, so a failed page can be
                        // retried or rolled back by the view.
                        view.onHouseListFailed(pageIndex);
                    }

                    public void onSuccess(HouseBeanList bean) {
                        hideLoading(ctx);
                        view.onHouseListLoaded(pageIndex, bean.list);
                    }
                });
    }


    /**
     * Sends only the paging keys, with pageType 2 and no filters or dictionary lookups. Its
     * callbacks behave like those of loadHouseList.
     */
    public void loadHouseListByPage(Context ctx, int pageIndex) {
        showLoading(ctx);

        JsonObject params = new JsonObject();

        params.addProperty("pageIndex", pageIndex);
        params.addProperty("pageSize", 15);
        params.addProperty("pageType", 2);
        params.addProperty("htTssId", 1);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/trusteeship/").initService()
                .post("pageList", params, new BaseSubscriber(HouseBeanList.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((HouseBeanList) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        view.onHouseListFailed(pageIndex);
                    }

                    public void onSuccess(HouseBeanList bean) {
                        hideLoading(ctx);
                        view.onHouseListLoaded(pageIndex, bean.list);
                    }
                });
    }

}
