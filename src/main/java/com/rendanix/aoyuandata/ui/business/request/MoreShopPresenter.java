/*
 * Loads one page of shops for a single agency and hands it to a MoreShopContract.View2. The
 * request wraps agencyId in a one-element agencyIds array next to pageNum and pageSize, and sends
 * it through ApiClient with a cache time of 15. The BaseSubscriber casts the reply to
 * MoreShopBean. The loading dialog opens only for the first page, but both outcomes call
 * hideLoading, so later pages load without a dialog.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.MoreShopBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class MoreShopPresenter extends DialogHelper {
    private final MoreShopContract.View2 view;
    private final LifecycleTransformer lifecycle;

    public MoreShopPresenter(MoreShopContract.View2 moreShopView, LifecycleTransformer lifecycle) {
        this.view = moreShopView;
        this.lifecycle = lifecycle;
    }

    /**
     * pageNum counts from 1: page 1 shows the dialog, and page 2 and later do not.
     */
    public void loadMoreShops(final Context context, int agencyId, int pageNum, int pageSize) {
        //通知正在请求数据

        if (pageNum == 1)
            showLoading(context);//第一页

        // The request field is a list, so the single id goes into an array; for example, agencyId
        // 7 becomes agencyIds [7].
        JsonArray array = new JsonArray();
        array.add(agencyId);
        JsonObject object = new JsonObject();
        object.add("agencyIds", array);
        object.addProperty("pageNum", pageNum);
        object.addProperty("pageSize", pageSize);

        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("getTheChoiceShop", object, new BaseSubscriber(MoreShopBean.class) {
                    @Override
                    public void onNext(Object data) {
                        onSuccess((MoreShopBean) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        //隐藏加载框
                        hideLoading(context);
                        //发布返回错误信息
                        view.onMoreShopError(e.getMessage());
                    }

                    public void onSuccess(MoreShopBean data) {
                        //隐藏加载框
                        hideLoading(context);
                        //发布返回数据
                        view.onMoreShopLoaded(data);

                    }
                });

    }
}
