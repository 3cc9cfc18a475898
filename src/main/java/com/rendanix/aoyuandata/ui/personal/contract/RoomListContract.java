/*
 * View callbacks that deliver a RoomListBean, or an error notice with no arguments on failure.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.RoomListBean;

public class RoomListContract {
    public interface RoomListView {
        void onRoomList(RoomListBean roomListBean);

        void onError();
    }
}
