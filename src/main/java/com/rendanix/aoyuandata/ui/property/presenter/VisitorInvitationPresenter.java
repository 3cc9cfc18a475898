/*
 * Loads a room's visitor invitations page by page and deletes single invitations, reporting each
 * result to the bound list view. Both methods show the loading dialog, send a GET to the
 * invitation endpoint group and close the dialog in either callback. The list request returns a
 * VisitorBeanList, and the view receives only its inner list. A delete returns a plain string and
 * tells the view which row to drop.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.VisitorListContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class VisitorInvitationPresenter extends DialogHelper {

    private final VisitorListContract.VisitorListListener view;
    private final LifecycleTransformer lifecycleProvider;

    public VisitorInvitationPresenter(VisitorListContract.VisitorListListener view, LifecycleTransformer lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }


    /**
     * 加载访客列表页数据
     */
    public void loadVisitors(Context context, RoomBean roomBean, int pageIndex) {
        showLoading(context);
        JsonObject jsonObject = new JsonObject();
        // roomBean must not be null. The page size is fixed at 15 here, while pageIndex is sent as
        // given, so the caller chooses the numbering base and advances it for each further page.
        jsonObject.addProperty("userId", roomBean.userId);
        jsonObject.addProperty("roomId", roomBean.roomId);
        jsonObject.addProperty("pageIndex", pageIndex);
        jsonObject.addProperty("pageSize", 15);

        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/invitation/")
                .initService()
                .get("list", jsonObject, new BaseSubscriber<VisitorBeanList>(VisitorBeanList.class) {
                    // A failed page load only closes the dialog. No message is shown and the view
                    // gets no callback.
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                    }

                    @Override
                    public void onNext(VisitorBeanList list) {
                        hideLoading(context);
                        // Only the list field of the response reaches the view.
                        view.onVisitorListLoaded(list.list);
                    }
                });
    }


    /**
     * 删除邀请
     */
    public void deleteInvitation(Context context, int id, String operUser, int position) {
        // position is never sent to the server. The callback holds it and returns it through
        // onItemRemoved after a successful delete, so the view knows which row to drop.
        showLoading(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("operUser", operUser);

        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/invitation/")
                .initService()
                .get("delete", jsonObject, new BaseSubscriber<String>(String.class) {
                    // On failure a long toast is shown and onItemRemoved is not called, so the row
                    // stays in place.
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        ToastUtils.showLong("删除失败");
                    }

                    @Override
                    public void onNext(String s) {
                        hideLoading(context);
                        ToastUtils.showLong("删除成功");
                        view.onItemRemoved(position);
                    }
                });
    }
}
