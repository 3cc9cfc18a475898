/*
 * Builds a room listing from a RoomBean plus user-entered text and posts it to the trusteeship
 * "save" endpoint. The integer returned by the server goes to a RepairIdListener. Location and
 * house ids come straight from the RoomBean, while renovation and deposit names are translated to
 * codes through DictionaryDao. cityId is taken from the CityBean mapped to the room's agency. Both
 * methods follow the same order: show loading, build params, resolve the city, then either abort
 * with a toast or post.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.RepairIdContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * Posts room listings to the "save" endpoint. saveRentRoom sends type 1 and savePriceRoom sends
 * type 2.
 */
public class RoomReleasePresenter2 extends DialogHelper {

    /**
     * Gets only the success value. Local and remote failures both go to the same release-failure
     * toast instead.
     */
    private final RepairIdContract.RepairIdListener view;
    /**
     * Handed to ApiClient.setLifecycle, so the save request is bound to the owner's lifecycle.
     */
    private final LifecycleTransformer lifecycle;

    public RoomReleasePresenter2(RepairIdContract.RepairIdListener v,
                                 LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    /**
     * id and orderNo are sent only when non-empty. The amount goes under "rent" here, while
     * savePriceRoom uses "price". HTDTName and HTRTName are display names translated to codes
     * through DictionaryDao.
     */
    public void saveRentRoom(Context ctx, RoomBean communityBean, String id, String orderNo,
                              String name, String tip, String imgurl,
                              String price, String configureId, String HTRTName, String HTDTName) {
        // Loading is shown before any lookup, so the early return further down must hide it, which
        // it does.
        showLoading(ctx);
        JsonObject params = new JsonObject();
        params.addProperty("type", 1);
        if (!TextUtils.isEmpty(id))
            params.addProperty("id", id);
        if (!TextUtils.isEmpty(orderNo))
            params.addProperty("orderNo", orderNo);
        // RoomBean fields are copied one by one, so communityBean must be non-null.
        params.addProperty("agencyId", communityBean.agId);
        params.addProperty("regionId", communityBean.reId);
        params.addProperty("banId", communityBean.baId);
        params.addProperty("floorId", communityBean.flId);
        params.addProperty("roomId", communityBean.roomId);
        if (!TextUtils.isEmpty(configureId))
            params.addProperty("configureId", configureId);
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(ctx);
        // Dictionary codes are added without an emptiness check, unlike the filters in
        // HouseListPresenter. Whatever getDepositTypeCodeByName returns for HTDTName is sent as
        // is.
        params.addProperty("htDtId", dictionaryDao.getDepositTypeCodeByName(HTDTName));
        params.addProperty("htId", communityBean.htId);
        params.addProperty("htOtId", communityBean.orId);
        params.addProperty("htRtId", dictionaryDao.getRenovationTypeCodeByName(HTRTName));

        params.addProperty("acreage", communityBean.acreage);
        params.addProperty("htTitle", name);
        params.addProperty("tsDetail", tip);
        params.addProperty("imgValue", imgurl);
        // price is sent as the given string, with no parsing or range check here.
        params.addProperty("rent", price);
        params.addProperty("htTssId", 1);

        // cityId is derived from the room's agency, not chosen by the user. When no city is
        // mapped, the loading dialog is hidden, a failure toast is shown, and nothing is
        // posted.
        CityBean cityBean = dictionaryDao.getCommunityAsCity(communityBean.agId);
        if (cityBean == null) {
            hideLoading(ctx);
            ToastUtils.showShortResource(R.string.release_failure);
            return;
        }
        // getCityID of the agency's CityBean is sent only after the null guard above has passed.
        params.addProperty("cityId", cityBean.getCityID());

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/trusteeship/").initService()
                .post("save", params, new BaseSubscriber(Integer.class) {
                    @Override
                    public void onNext(Object o) {
                        // The response is parsed as Integer, the class passed to BaseSubscriber,
                        // and handed on as the release result.
                        onSuccess((Integer) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        ToastUtils.showShortResource(R.string.release_failure);
                    }

                    public void onSuccess(Integer bean) {
                        hideLoading(ctx);
                        // The view hears only of success, after the dialog is hidden.
                        view.onReleaseSuccess(bean);
                    }
                });
    }

    /**
     * Mirrors saveRentRoom, but with type 2, the amount under "price", and no deposit type.
     */
    public void savePriceRoom(Context ctx, RoomBean communityBean, String id, String orderNo,
                             String name, String tip, String imgurl,
                             String price, String configureId, String HTRTName) {
        // The body order matches saveRentRoom, so the same non-null requirement on communityBean
        // applies.
        showLoading(ctx);
        JsonObject params = new JsonObject();
        params.addProperty("type", 2);
        if (!TextUtils.isEmpty(id))
            params.addProperty("id", id);
        if (!TextUtils.isEmpty(orderNo))
            params.addProperty("orderNo", orderNo);
        params.addProperty("agencyId", communityBean.agId);
        params.addProperty("regionId", communityBean.reId);
        params.addProperty("banId", communityBean.baId);
        params.addProperty("floorId", communityBean.flId);
        params.addProperty("roomId", communityBean.roomId);

        if (!TextUtils.isEmpty(configureId))
            params.addProperty("configureId", configureId);
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(ctx);

        params.addProperty("htId", communityBean.htId);
        params.addProperty("htOtId", communityBean.orId);
        // The renovation code is added unchecked, as in saveRentRoom. No htDtId key appears in
        // this request at all.
        params.addProperty("htRtId", dictionaryDao.getRenovationTypeCodeByName(HTRTName));

        params.addProperty("acreage", communityBean.acreage);
        params.addProperty("htTitle", name);
        params.addProperty("tsDetail", tip);
        params.addProperty("imgValue", imgurl);
        params.addProperty("price", price);
        params.addProperty("htTssId", 1);

        // The city guard runs after params are built, so a missing mapping sends nothing, and the
        // dialog is hidden before returning.
        CityBean cityBean = dictionaryDao.getCommunityAsCity(communityBean.agId);
        if (cityBean == null) {
            hideLoading(ctx);
            ToastUtils.showShortResource(R.string.release_failure);
            return;
        }
        params.addProperty("cityId", cityBean.getCityID());

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/trusteeship/").initService()
                .post("save", params, new BaseSubscriber(Integer.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((Integer) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        ToastUtils.showShortResource(R.string.release_failure);
                    }

                    public void onSuccess(Integer bean) {
                        hideLoading(ctx);

                        // The Integer goes to the same onReleaseSuccess as a rent listing, so this
                        // callback alone does not tell the view which method succeeded.
                        view.onReleaseSuccess(bean);
                    }
                });
    }


}
