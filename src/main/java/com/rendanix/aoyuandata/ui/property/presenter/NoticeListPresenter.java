/*
 * Requests one page of notices with a GET to the notice "list" endpoint. Either the NoticeBeanList
 * with its page number or the error text goes to a NoticeListener. Paging is fixed at 15 items
 * with type 1, and an agency filter is optional. The loading dialog is shown first and hidden in
 * both callbacks.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.NoticeContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class NoticeListPresenter extends DialogHelper {

    private final NoticeContract.NoticeListener view;
    private final LifecycleTransformer lifecycle;

    public NoticeListPresenter(NoticeContract.NoticeListener v, LifecycleTransformer l) {
        view = v;
        lifecycle = l;
    }

    public void loadNoticeList(Context ctx, int agencyId, int pageIndex) {
        showLoading(ctx);

        JsonObject params = new JsonObject();
        // An agencyId of 0 or less sends no agencyId key, so the request is not narrowed to an
        // agency. An agencyId of 5 sends agencyId 5.
        if (agencyId > 0)
            params.addProperty("agencyId", agencyId);
        params.addProperty("pageIndex", pageIndex);
        params.addProperty("pageSize", 15);
        params.addProperty("type", 1);

        ApiClient.create2(ctx).setLifecycle(lifecycle)
                .setBaseUrl("https://service.example/wy-api/notice/").initService()
                .get("list", params, new BaseSubscriber(NoticeBeanList.class) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((NoticeBeanList) o);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(ctx);
                        // The error reaches the view as e.toString() text, not as a structured
                        // value.
                        view.onNoticeError(e.toString());
                    }

                    public void onSuccess(NoticeBeanList bean) {
                        hideLoading(ctx);
                        // pageIndex is echoed so the view can tell a first page from a later one.
                        view.onNoticeLoaded(pageIndex, bean);
                    }
                });
    }
}
