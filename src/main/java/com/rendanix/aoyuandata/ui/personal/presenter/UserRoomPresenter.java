/*
 * Loads the signed-in user's profile and room list and pushes each result to the
 * UserInfoContract.UserInfoView. Both requests hand the LifecycleTransformer given at construction
 * to ApiClient through setLifecycle before the base URL is set, binding each request to the
 * lifecycle that transformer represents. Failures are dropped on both paths, so the view is only
 * ever called with a result.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.usercenter.RoomListBean;
import com.rendanix.aoyuandata.bean.usercenter.UserInfoBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.UserInfoContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class UserRoomPresenter {
    private final UserInfoContract.UserInfoView view;
    /**
     * Used for every request this presenter makes. It is final, so one presenter serves a single
     * lifecycle for its whole life.
     */
    private final LifecycleTransformer lifecycle;

    public UserRoomPresenter(UserInfoContract.UserInfoView view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    public void loadUserInfo(Context context) {
        JsonObject jsonObject = new JsonObject();
        // The token is read from AppSession on each call, so a login or logout between calls
        // changes what is sent.
        jsonObject.addProperty("token", AppSession.getInstance(context).getToken());
        ApiClient.create2(context).setLifecycle(this.lifecycle).setBaseUrl("https://api.example/wy-api/user/base/information/").initService()
                .get("get", jsonObject, new BaseSubscriber(UserInfoBean.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((UserInfoBean) object);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {

                    }

                    public void onSuccess(UserInfoBean object) {
                        view.setUserInfo(object);
                    }
                });
    }

    public void loadRoomList(Context context){
        // Uses the get overload without a JSON body, so unlike loadUserInfo no token is added
        // here.
        ApiClient.create2(context).setLifecycle(this.lifecycle).setBaseUrl("https://api.example/wy-api/user/room/").initService().get("list", new BaseSubscriber(RoomListBean.class) {
            @Override
            public void onNext(Object object) {
                onSuccess((RoomListBean) object);
            }

            @Override
            public void onFailure(ApiError.ApiException e) {

            }

            public void onSuccess(RoomListBean object) {
                view.setRoomList(object);
            }
        });
    }
}
