/*
 * Requests a visitor invitation link for a room and hands the returned visitor record to the bound
 * view. generateInvitation builds the body from the room's ids, a fixed type, a gender code, the
 * visitor's name and, when a user is stored in the session, that user's name. It shows the loading
 * dialog before posting and hides it in either callback. Failures end in a toast and never reach
 * the view.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.VisitorContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class InvitationCreatePresenter extends DialogHelper {

    private final VisitorContract.VisitorListener view;
    private final LifecycleTransformer lifecycleProvider;

    public InvitationCreatePresenter(VisitorContract.VisitorListener view, LifecycleTransformer lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }


    /**
     * 访客通生成邀请链接
     */
    public void generateInvitation(Context context, RoomBean roomBean, String gender, String visitorName) {
        showLoading(context);
        JsonObject jsonObject = new JsonObject();
        // roomBean must not be null because its fields are read directly. Since equals is called
        // on the literal, a null gender does not throw and maps to 2, like any value other than
        // the literal.
        jsonObject.addProperty("roomId", roomBean.roomId);
        jsonObject.addProperty("userId", roomBean.userId);
        jsonObject.addProperty("type", 1);
        // 男为 1，其他为 2
        jsonObject.addProperty("gender", "男".equals(gender) ? 1 : 2);
        // operUser comes from the session user; when no user is stored the key is left out of the
        // body rather than sent as null.
        UserBean user = AppSession.getInstance(context).getUser();
        if (user != null) {
            jsonObject.addProperty("operUser", user.getUserName());
        }
        jsonObject.addProperty("visitorName", visitorName);

        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/invitation/")
                .initService()
                .post("generateInvitationUrl", jsonObject, new BaseSubscriber<VisitorBeanList.VisitorBean>(VisitorBeanList.VisitorBean.class) {
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        ToastUtils.showShortResource(R.string.release_failure);
                    }

                    // The reply is parsed into a single VisitorBean, and the view receives it
                    // as-is once the dialog is hidden.
                    @Override
                    public void onNext(VisitorBeanList.VisitorBean visitorBean) {
                        hideLoading(context);
                        view.onVisitorLoaded(visitorBean);
                    }
                });
    }
}
