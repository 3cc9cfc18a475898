/*
 * Sends repair requests and loads the data a repair form needs: the repair types for an agency and
 * the charging standard of one type. It also makes two submissions, a room repair booking and a
 * public repair. Each method shows the inherited loading dialog, builds a Gson JsonObject and
 * calls an endpoint through ApiClient bound to the lifecycle, then hides the dialog in both
 * callbacks. Successes go to the RepairListener. Failures either show a toast or only hide the
 * dialog. Loading types before submitting is left to the caller, and no call order is enforced
 * here.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.app.Activity;
import android.content.Context;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.PublicRepairResultBean;
import com.rendanix.aoyuandata.bean.property.RepairChargingStandardBean;
import com.rendanix.aoyuandata.bean.property.RepairTypeBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.RepairContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class RepairPresenter extends DialogHelper {

    private final RepairContract.RepairListener view;
    private final LifecycleTransformer lifecycle;

    public RepairPresenter(RepairContract.RepairListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    //设备报修
    public void submitRepairBooking(Context ctx, RoomBean bean, String attributeName,
                                    String sn, String bookDate, String description,
                                    String contactPhone, int typeid) {
        // The booking takes agId and roomId from the RoomBean, so bean must be non-null.
        // attributeName is sent as "attr" and sn as "attrType". typeid is sent as a string, so 3
        // becomes "3". The data goes out through get to "iRepairs".
        showLoading(ctx);
        JsonObject params = new JsonObject();
        params.addProperty("agencyId", bean.agId);
        params.addProperty("roomId", bean.roomId);
        params.addProperty("attr", attributeName);
        params.addProperty("attrType", sn);
        params.addProperty("bookDate", bookDate);
        params.addProperty("description", description);
        params.addProperty("phone", contactPhone);
        params.addProperty("repairTypes", typeid + "");

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/repairs/")
                .initService()
                .get("iRepairs", params, new BaseSubscriber(String.class) {
                    @Override
                    public void onNext(Object response) {
                        // The response is taken as a plain String, the class given to
                        // BaseSubscriber, and passed on as the repair id.
                        onSuccess((String) response);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        Logger.info("===================" + e.toString());
                        hideLoading(ctx);
                        // On failure the shared release-failure string resource is shown as a
                        // toast, and the view is not notified.
                        ToastUtils.showShortResource(R.string.release_failure);
                    }

                    public void onSuccess(String repairId) {
                        hideLoading(ctx);
                        view.onRepairSubmitted(repairId);
                    }
                });
    }

    /**
     * agencyId is taken as a String here, whereas submitPublicRepair takes an int and converts it.
     */
    public void loadRepairTypes(Context ctx, String agencyId) {
        showLoading(ctx);
        JsonObject params = new JsonObject();
        params.addProperty("agencyId", agencyId);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/repairs/")
                .initService()
                .get("getRepairType", params, new BaseSubscriber(RepairTypeBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((RepairTypeBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        // A fixed toast text is shown, and the view gets no failure callback.
                        ToastUtils.showShort("获取报修类型失败，请重试");
                    }

                    public void onSuccess(RepairTypeBean bean) {
                        hideLoading(ctx);
                        view.onRepairTypesLoaded(bean);
                    }
                });

    }

    /**
     * Adds four keys to the caller's params object and posts it, so the caller's object is
     * changed, and any existing keys with these names are replaced. agencyId becomes a string, so
     * 12 becomes "12", and unique_code is sent as "token". This is the only method using the
     * public repairs base URL.
     */
    public void submitPublicRepair(Activity ctx, String address, int agencyId, String content, String unique_code, JsonObject params) {
        showLoading(ctx);

        params.addProperty("address", address);
        params.addProperty("agencyId", agencyId + "");
        params.addProperty("content", content);
        params.addProperty("token", unique_code);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/public/repairs/")
                .initService()
                .post("submit", params, new BaseSubscriber(PublicRepairResultBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((PublicRepairResultBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        // On failure the dialog is only hidden, with no toast and no view
                        // callback.
                        hideLoading(ctx);
                    }

                    public void onSuccess(PublicRepairResultBean bean) {
                        hideLoading(ctx);
                        view.onPublicRepairSubmitted(bean);
                    }
                });
    }

    /**
     * typeId is sent as a number, unlike the string typeid in submitRepairBooking.
     */
    public void loadRepairChargingStandard(Context ctx, int typeId) {
        showLoading(ctx);

        JsonObject params = new JsonObject();
        params.addProperty("typeId", typeId);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/property/repairs/")
                .initService()
                .get("getRepairTypeById", params, new BaseSubscriber(RepairChargingStandardBean.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((RepairChargingStandardBean) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        // A fixed toast text is shown, and the view gets no failure callback.
                        ToastUtils.showShort("获取收费标准失败");
                    }

                    public void onSuccess(RepairChargingStandardBean bean) {
                        hideLoading(ctx);
                        view.onChargingStandardLoaded(bean);
                    }
                });
    }

}
