/*
 * Loads one activity's detail and passes it to the view. loadDetail opens a loading dialog and
 * sends activityId as a GET to "detail.do" through ApiClient with an empty base URL. On success or
 * failure it closes the dialog before calling the view once.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.ActivityDetailBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * One activity: the "detail.do" call, by activityId.
 */
public class ActivityDetailPresenter extends DialogHelper {
    private final ActivityDetailContract.ActivityDetailView view;
    /**
     * Given to the client so that the request follows the lifecycle chosen by whoever built this
     * presenter.
     */
    private final LifecycleTransformer lifecycle;

    public ActivityDetailPresenter(ActivityDetailContract.ActivityDetailView view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void loadDetail(final Context context, int activityId) {
        showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("activityId", activityId);
        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setBaseUrl("")
                .initService()
                .get("detail.do", object, new BaseSubscriber<ActivityDetailBean>(ActivityDetailBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        // The dialog is hidden before the view is called, in both branches, so it
                        // is gone whatever the view does next.
                        hideLoading(context);
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ActivityDetailBean data) {
                        hideLoading(context);
                        view.showDetail(data);
                    }
                });
    }
}
