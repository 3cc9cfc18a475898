/*
 * Builds a save request from the RoomBean's location and owner ids, the form text, and a location
 * looked up in the local dictionary, then posts it while the DialogHelper loading dialog is up.
 * Both release methods hide the dialog in either callback. Success passes the server's Integer to
 * the ItemIdListener, and failure shows a shared toast without telling the view. The DictionaryDao
 * singleton supplies the deposit-type code and the community's coordinates and city, so a
 * community missing from it changes the request rather than failing it.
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
import com.rendanix.aoyuandata.ui.property.contract.ItemIdContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * Publishes a room as a trusteeship listing (htTssId 2) through the save endpoint. Type 1 is the
 * rent release and type 2 the sale release. The view receives the Integer the server returns.
 */
public class RoomReleasePresenter extends DialogHelper {

    /**
     * Receives the Integer the save endpoint returns; neither release method calls it on failure.
     */
    private final ItemIdContract.ItemIdListener view;

    private final LifecycleTransformer lifecycle;

    public RoomReleasePresenter(ItemIdContract.ItemIdListener view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * roomBean must be non-null because every location id comes from it. This differs from
     * releaseSale in three ways: it sends type 1, it sends the deposit-type code htDtId, and it
     * sends the price under the key rent.
     */
    public void releaseRent(Context context, RoomBean roomBean, String id, String orderNo, String title, String content,
                            String images, String price, String name, String depositType) {
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("type", 1);
        // orderNo and id are added only when non-empty, so a null or blank value leaves the key
        // out of the body instead of sending an empty string.
        if (!TextUtils.isEmpty(orderNo)) {
            in.addProperty("orderNo", orderNo);
        }
        if (!TextUtils.isEmpty(id)) {
            in.addProperty("id", id);
        }
        // agId, reId, baId, flId and roomId are copied unchanged into agencyId, regionId, banId,
        // floorId and roomId.
        in.addProperty("agencyId", roomBean.agId);
        in.addProperty("regionId", roomBean.reId);
        in.addProperty("banId", roomBean.baId);
        in.addProperty("floorId", roomBean.flId);
        in.addProperty("roomId", roomBean.roomId);
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(context);
        // The deposit type arrives as a display name and is turned into a code by dictionary
        // lookup before it is sent.
        in.addProperty("htDtId", dictionaryDao.getDepositTypeCodeByName(depositType));
        in.addProperty("htId", roomBean.htId);
        in.addProperty("htOtId", roomBean.orId);
        in.addProperty("htTitle", title);
        in.addProperty("tsDetail", content);
        in.addProperty("imgValue", images);
        // The price is sent as the string the caller passed, not parsed into a number.
        in.addProperty("rent", price);
        in.addProperty("htTssId", 2);
        in.addProperty("rcNo", name);
        // The city is looked up by the agency id, so the listing takes its coordinates and city
        // from the community, not from the individual room.
        CityBean cityBean = dictionaryDao.getCommunityAsCity(roomBean.agId);
        // fall back to zero coordinates and the default city when the community is unknown
        if(cityBean != null){
            in.addProperty("longitude", cityBean.getLongitude());
            in.addProperty("latitude", cityBean.getLatitude());
            in.addProperty("cityId", cityBean.getCityID());
        }else{
            in.addProperty("longitude", 0);
            in.addProperty("latitude", 0);
            in.addProperty("cityId", 36);
        }
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/trusteeship/").
                initService().post("save", in, new BaseSubscriber<Integer>(Integer.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                // The toast is the only feedback on failure; the view receives no id.
                ToastUtils.showShortResource(R.string.release_failure);
            }

            @Override
            public void onSuccess(Integer data) {
                hideLoading(context);
                // The boxed Integer from the response goes to the view as is.
                view.onIdReceived(data);
            }
        });
    }

    /**
     * Builds the same request as releaseRent, except it sends type 2, no deposit type, and the
     * price under the key price.
     */
    public void releaseSale(Context context, RoomBean roomBean, String id, String orderNo, String title, String content,
                            String images, String price, String name) {
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("type", 2);
        if (!TextUtils.isEmpty(orderNo)) {
            in.addProperty("orderNo", orderNo);
        }
        if (!TextUtils.isEmpty(id)) {
            in.addProperty("id", id);
        }
        in.addProperty("agencyId", roomBean.agId);
        in.addProperty("regionId", roomBean.reId);
        in.addProperty("banId", roomBean.baId);
        in.addProperty("floorId", roomBean.flId);
        in.addProperty("roomId", roomBean.roomId);
        // Here the dictionary serves only the city lookup, because no deposit type is sent.
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(context);
        in.addProperty("htId", roomBean.htId);
        in.addProperty("htOtId", roomBean.orId);
        in.addProperty("htTitle", title);
        in.addProperty("tsDetail", content);
        in.addProperty("imgValue", images);
        in.addProperty("price", price);
        in.addProperty("htTssId", 2);
        in.addProperty("rcNo", name);
        // Same community lookup and fallback as the rent release, keyed by agId.
        CityBean cityBean = dictionaryDao.getCommunityAsCity(roomBean.agId);
        // fall back to zero coordinates and the default city when the community is unknown
        if(cityBean != null){
            in.addProperty("longitude", cityBean.getLongitude());
            in.addProperty("latitude", cityBean.getLatitude());
            in.addProperty("cityId", cityBean.getCityID());
        }else{
            in.addProperty("longitude", 0);
            in.addProperty("latitude", 0);
            in.addProperty("cityId", 36);
        }
        // Posts to the same save endpoint as the rent release; only the body's type and price key
        // tell them apart.
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/trusteeship/").
                initService().post("save", in, new BaseSubscriber<Integer>(Integer.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                ToastUtils.showShortResource(R.string.release_failure);
            }

            @Override
            public void onSuccess(Integer data) {
                hideLoading(context);
                // As with the rent release, the returned Integer is forwarded without checks.
                view.onIdReceived(data);
            }
        });
    }
}
