/*
 * Loads two repair lists for a RepairListContract.RepairListView: the user's own repairs through a
 * caller-chosen GET method, and the public repairs through a POST of list with paging built here.
 * Both guard the loading indicator with an instanceof BaseFragmentActivity check rather than
 * BaseActivity, and hide it before handing the result or error to the view. Each request gets its
 * own ApiClient and anonymous BaseSubscriber, whose onNext casts to the bean class given to its
 * constructor and delegates to a local onSuccess.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;
import android.util.Log;

import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.personal.PublicRepairListBean;
import com.rendanix.aoyuandata.bean.personal.RepairListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.RepairListContract;
import com.google.gson.JsonObject;

public class RepairListPresenter {
    private RepairListContract.RepairListView view;

    public RepairListPresenter(RepairListContract.RepairListView view) {
        this.view = view;
    }

    /**
     * The caller owns both the remote method name and the whole request body; this method adds
     * nothing to jsonObject.
     */
    public void loadRepairList(final Context context, String method, JsonObject jsonObject) {
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService()
                .get(method, jsonObject, new BaseSubscriber(RepairListBean.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((RepairListBean) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).hideLoading();
                        }
                        // The exception text goes to the Android log before the view's error
                        // callback, because showListError itself carries no details.
                        Log.e("jsonObject", e.toString());
                        view.showListError();
                    }

                    public void onSuccess(RepairListBean repairListBean) {
                        // The whole bean's toString is logged at error level on success too, under
                        // the same tag as failures.
                        Log.e("jsonObject", repairListBean.toString());
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).hideLoading();
                        }
                        view.setRepairList(repairListBean);
                    }
                });
    }

    /**
     * Builds the body from its arguments, so loadPublicRepairList(ctx, 2, 20, t) posts pageIndex
     * 2, pageSize 20 and token t as three JSON properties.
     */
    public void loadPublicRepairList(final Context context, int pageIndex, int pageSize, String token) {
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).showLoading();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageIndex", pageIndex);
        jsonObject.addProperty("pageSize", pageSize);
        jsonObject.addProperty("token", token);
        // This list is fetched by POST while loadRepairList uses GET; both go through the same
        // ApiClient builder chain.
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/public/repairs/").initService()
                .post("list", jsonObject, new BaseSubscriber(PublicRepairListBean.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((PublicRepairListBean) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).hideLoading();
                        }

                        // onPublicListError is separate from showListError, so the view can tell
                        // which of the two lists failed.
                        view.onPublicListError();
                    }

                    public void onSuccess(PublicRepairListBean listBean) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).hideLoading();
                        }
                        view.setPublicRepairList(listBean);
                    }
                });
    }
}
