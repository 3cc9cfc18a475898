/*
 * Cancels one visitor invitation on the server and, once the server answers, asks the bound view
 * to refresh. The view and lifecycle transformer are fixed at construction. Each call shows the
 * loading dialog, sends the invitation id and operating user, then hides the dialog in whichever
 * callback runs.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.RefreshContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class InvitationCancelPresenter extends DialogHelper {

    private final RefreshContract.RefreshListener view;
    private final LifecycleTransformer lifecycleProvider;

    public InvitationCancelPresenter(RefreshContract.RefreshListener view, LifecycleTransformer lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * 取消邀请
     */
    public void cancelInvitation(Context context, int invitationId, String operUser) {
        showLoading(context);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("invitationId", invitationId);
        jsonObject.addProperty("operUser", operUser);

        // The lifecycle transformer is attached so the request follows the screen that built this
        // presenter. The response body is read as a plain String and its content is never
        // inspected; any successful reply counts as a cancel.
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/invitation/")
                .initService()
                .get("cancel", jsonObject, new BaseSubscriber<String>(String.class) {
                    // A failure shows a fixed failure message only, and onRefresh is not called,
                    // so the view is left as it was.
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        ToastUtils.showShortResource(R.string.release_failure);
                    }

                    @Override
                    public void onNext(String string) {
                        hideLoading(context);
                        view.onRefresh();
                    }
                });
    }
}
