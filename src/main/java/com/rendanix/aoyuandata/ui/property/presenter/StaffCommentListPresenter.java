/*
 * Fetches the staff comment list using a query object that the caller builds, and reports either
 * the parsed list or a bare failure to the bound view. The loading dialog is shown before the GET
 * request and hidden in either callback. The view and lifecycle fields are assigned once in the
 * constructor but are not declared final.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.StaffListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.property.contract.StaffContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class StaffCommentListPresenter extends DialogHelper {

    private StaffContract.StaffListener view;
    private LifecycleTransformer lifecycleProvider;

    public StaffCommentListPresenter(StaffContract.StaffListener view, LifecycleTransformer lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * 加载员工评价列表数据
     */
    public void loadStaffList(Context context, JsonObject jsonObject) {
        // jsonObject is passed through untouched, so the caller decides which filter and paging
        // keys it contains.
        showLoading(context);
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/property/comment/")
                .initService()
                .get("list", jsonObject, new BaseSubscriber<StaffListBean>(StaffListBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        // The exception text goes only to the debug log. The view's
                        // onStaffListFailed receives no detail about the cause.
                        Logger.debug(e.toString());
                        hideLoading(context);
                        view.onStaffListFailed();
                    }

                    @Override
                    public void onNext(StaffListBean o) {
                        // BaseSubscriber's own onNext runs first, before the dialog is closed and
                        // the list reaches the view.
                        super.onNext(o);
                        hideLoading(context);
                        view.onStaffListLoaded(o);
                    }
                });
    }
}
