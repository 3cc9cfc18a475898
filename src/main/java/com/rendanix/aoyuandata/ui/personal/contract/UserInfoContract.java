/*
 * View callbacks that receive a RoomListBean and a UserInfoBean separately; neither has a failure
 * callback.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.usercenter.RoomListBean;
import com.rendanix.aoyuandata.bean.usercenter.UserInfoBean;

public class UserInfoContract {
    public interface UserInfoView {
        void setRoomList(RoomListBean roomListBean);

        void setUserInfo(UserInfoBean userInfoBean);
    }
}
