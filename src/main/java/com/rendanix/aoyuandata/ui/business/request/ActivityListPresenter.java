/*
 * Requests one page of a mall's activities and passes it to the view. loadList sends pageIndex, a
 * fixed pageSize and the mall as agencyId to "list". Both outcomes call hideLoading and then the
 * view.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.ActivityListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * A mall's activities, ten per page: the activity "list" call, by mall (agencyId).
 */
public class ActivityListPresenter extends DialogHelper {
    private final ActivityListContract.ActivityListView view;
    private final LifecycleTransformer lifecycle;

    public ActivityListPresenter(ActivityListContract.ActivityListView view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void loadList(final Context context, int pageIndex, int mallId) {
        // Only the first page opens the dialog, so later pages load without blocking the screen;
        // hideLoading still runs for them.
        if (pageIndex == 1) showLoading(context);
        JsonObject object = new JsonObject();
        object.addProperty("pageIndex", pageIndex);
        // The page size is fixed at 10; callers choose only which page, so page 3 covers items 21
        // to 30.
        object.addProperty("pageSize", 10);
        object.addProperty("agencyId", mallId);
        ApiClient.create2(context)
                .setLifecycle(lifecycle)
                .setBaseUrl("")
                .initService()
                .get("list", object, new BaseSubscriber<ActivityListBean>(ActivityListBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ActivityListBean data) {
                        hideLoading(context);
                        view.showList(data);
                    }
                });
    }
}
