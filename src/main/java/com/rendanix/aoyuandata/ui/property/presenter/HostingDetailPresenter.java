/*
 * Loads one trusteeship entry by id for a HostingDetailLoadListener and saves a contact phone
 * number for that entry. loadDetail shows the DialogHelper loading dialog, posts the id under the
 * key ptId to findDetail, and hides the dialog in both callbacks, passing the parsed bean to the
 * view only on success. savePhone sends a GET to saveTel with no dialog and no lifecycle binding.
 * Both of its callbacks are empty, so the caller learns nothing of the outcome.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.HostingDetailBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.HostingDetailLoader;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class HostingDetailPresenter extends DialogHelper {

    private final HostingDetailLoader.HostingDetailLoadListener view;

    private final LifecycleTransformer lifecycle;

    public HostingDetailPresenter(HostingDetailLoader.HostingDetailLoadListener view, LifecycleTransformer lifecycle) {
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
                // On failure the dialog closes and the view is not called.
                hideLoading(context);
            }

            @Override
            public void onSuccess(HostingDetailBean data) {
                hideLoading(context);
                // The bean is handed over unchanged; none of its fields is checked first.
                view.onDetailLoaded(data);
            }
        });
    }

    public void savePhone(Context context, String phone, int rcId){
        JsonObject in = new JsonObject();
        in.addProperty("phone", phone);
        // The same rcId that loadDetail uses goes out here under ptId, next to the new phone
        // string.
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
