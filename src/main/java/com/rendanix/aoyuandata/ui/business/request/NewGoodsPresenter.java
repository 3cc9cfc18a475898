/*
 * Requests a page of new goods filtered by newType and delivers it to a NewGoodsContract.View2.
 * The query carries newType, pageNum and pageSize, and adds agencyId only when it is non-zero. It
 * goes through ApiClient with a cache time of 15. The dialog appears only for page 1, and both
 * success and failure hide it before calling the view.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.business.NewGoods;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * 新品展示
 */
public class NewGoodsPresenter extends DialogHelper {
    private final NewGoodsContract.View2 view;
    private final LifecycleTransformer lifecycle;

    public NewGoodsPresenter(NewGoodsContract.View2 view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void loadNewGoods(final Context context, String newType, int pageNum, int pageSize, int agencyId) {

        if (pageNum == 1)
            showLoading(context);//第一页

        JsonObject object = new JsonObject();
        object.addProperty("newType", newType);
        object.addProperty("pageNum", pageNum);
        object.addProperty("pageSize", pageSize);
        // Zero means no agency, so the key is left out; agencyId 0 with page 2 of 10 sends only
        // newType, pageNum 2 and pageSize 10.
        if (agencyId != 0) {
            object.addProperty("agencyId", agencyId);//可选
        }

        ApiClient.create2(context)
                .setBaseUrl("")
                .setCacheTime(15)
                .initService()
                .get("getGoodsListByTabKey.do", object, new BaseSubscriber(NewGoods.class) {
                    @Override
                    public void onNext(Object data) {
                        onSuccess((NewGoods) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                        // Logs the full exception, while the view receives only its message text.
                        Logger.debug(e.toString());
                        hideLoading(context);//隐藏加载框
                        view.onError(e.getMessage());//发布返回错误信息
                    }

                    public void onSuccess(NewGoods data) {

                        hideLoading(context);//隐藏加载框
                        view.onGoodsLoaded(data);//发布返回数据

                    }
                });

    }
}
