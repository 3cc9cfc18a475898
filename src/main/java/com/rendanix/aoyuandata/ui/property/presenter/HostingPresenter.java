/*
 * Loads one trusteeship entry for a HostingDetailListener and saves a phone number against it.
 * loadDetail posts the id to findDetail under the key ptId behind the DialogHelper loading dialog,
 * closes the dialog in both callbacks, and gives the view the parsed HostingDetailBean only when
 * the call succeeds. savePhone sends phone and ptId as a GET to saveTel without a dialog or a
 * lifecycle binding, and ignores both the result and any error.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.HostingDetailBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.HostingDetailContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class HostingPresenter extends DialogHelper {

    private final HostingDetailContract.HostingDetailListener view;

    private final LifecycleTransformer lifecycle;

    public HostingPresenter(HostingDetailContract.HostingDetailListener view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void loadDetail(Context context, int rcId) {
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("ptId", rcId);
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/trusteeship/").
                initService().post("findDetail", in, new BaseSubscriber<HostingDetailBean>(HostingDetailBean.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                // Failure just closes the dialog; the listener hears nothing.
                hideLoading(context);
            }

            @Override
            public void onSuccess(HostingDetailBean data) {
                hideLoading(context);
                // The detail bean is forwarded as parsed, with no field checks.
                view.onDetailLoaded(data);
            }
        });
    }

    public void savePhone(Context context, String phone, int rcId){
        JsonObject in = new JsonObject();
        in.addProperty("phone", phone);
        // rcId is sent under ptId, matching the key loadDetail uses.
        in.addProperty("ptId", rcId);
        ApiClient.create2(context).
                setBaseUrl("https://api.example/wy-api/property/trusteeship/").
                initService().get("saveTel", in, new BaseSubscriber<String>(String.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });

    }
}
