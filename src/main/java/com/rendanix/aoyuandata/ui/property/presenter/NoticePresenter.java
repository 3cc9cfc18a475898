/*
 * Loads notice lists for one agency from the notice list endpoint in two forms, both with a cache
 * time of 10 set on the client. loadNotices issues a GET for type 1 in pages of 5 with no loading
 * dialog and gives the view the whole NoticeBeanList. loadNoticesPaged issues a POST for type 2 in
 * pages of 15 behind the DialogHelper dialog and gives the view only data.list. The two use
 * different onNoticeListLoaded overloads: the first passes the page before the data, the second
 * after it.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.property.contract.NoticeListContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class NoticePresenter extends DialogHelper {

    private final NoticeListContract.NoticeListCallback view;

    private final LifecycleTransformer lifecycle;

    public NoticePresenter(NoticeListContract.NoticeListCallback view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * communityId is sent under the key agencyId.
     */
    public void loadNotices(Context context, int communityId, int page){
        JsonObject in = new JsonObject();
        in.addProperty("agencyId", communityId);
        in.addProperty("pageIndex", page);
        in.addProperty("pageSize", 5);
        in.addProperty("type", 1);
        ApiClient.create2(context).setLifecycle(lifecycle).setCacheTime(10).
                setBaseUrl("https://api.example/wy-api/notice/").
                initService().get("list", in, new BaseSubscriber<NoticeBeanList>(NoticeBeanList.class) {
            // Failures end here: no dialog was shown, and the view is not told.
            @Override
            public void onFailure(ApiError.ApiException e) {
            }

            @Override
            public void onNext(NoticeBeanList data) {
                // The whole bean is passed on, not just its list, together with the requested
                // page.
                view.onNoticeListLoaded(page, data);
            }
        });
    }

    /**
     * Same endpoint and agency key as loadNotices, but type 2, a page size of 15 and a POST.
     */
    public void loadNoticesPaged(Context context, int communityId, int page){
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("agencyId", communityId);
        in.addProperty("type", 2);
        in.addProperty("pageIndex", page);
        in.addProperty("pageSize", 15);
        ApiClient.create2(context).setLifecycle(lifecycle).setCacheTime(10).
                setBaseUrl("https://api.example/wy-api/notice/").
                initService().post("list", in, new BaseSubscriber<NoticeBeanList>(NoticeBeanList.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                // Failure only closes the dialog.
                hideLoading(context);
            }

            @Override
            public void onNext(NoticeBeanList data) {
                hideLoading(context);
                // Only the list goes to the view, followed by the page number.
                view.onNoticeListLoaded(data.list, page);
            }
        });
    }
}
