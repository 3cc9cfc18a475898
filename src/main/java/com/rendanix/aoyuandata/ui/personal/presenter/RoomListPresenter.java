/*
 * Fetches the user's room list with a GET that has no parameters and passes the RoomListBean to
 * the view. A DialogHelper loading indicator wraps the request and is hidden on success and
 * failure before the view is called.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.usercenter.RoomListBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.RoomListContract;

/**
 * 房屋列表
 */

public class RoomListPresenter extends DialogHelper {

    /**
     * Receives onRoomList or onError; set in the constructor.
     */
    private RoomListContract.RoomListView view;

    public RoomListPresenter(RoomListContract.RoomListView view) {
        this.view = view;
    }

    /**
     * Takes only a context, because the request carries no query parameters.
     */
    public void loadRooms(final Context context) {
        showLoading(context);
        // Uses the get overload without params and a fixed relative path.
        ApiClient.create2(context).setBaseUrl("").initService().get("list", new BaseSubscriber(RoomListBean.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((RoomListBean) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The exception is not passed on. The view's onError takes no argument.
                hideLoading(context);
                view.onError();
            }

            public void onSuccess(RoomListBean result) {
                hideLoading(context);
                view.onRoomList(result);
            }
        });
    }
}
