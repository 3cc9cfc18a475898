/*
 * Holds a list of houses. Each is a RoomBean extended with roomId, jdRoomId, owner fields and the
 * tenants recorded for that room.
 */
package com.rendanix.aoyuandata.bean.personal;

import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OwnerHouseBean extends ArrayList<OwnerHouseBean.DataBean> implements Serializable {

    /**
     * Gson maps fields from both this class and RoomBean, and rejects the class if both declare
     * the same serialized name.
     */
    public static class DataBean extends RoomBean implements Serializable {
        @SerializedName("roomId")
        public int roomId;
        @SerializedName("jdRoomId")
        public String jdRoomId;
        /**
         * ownerName and ownerPhone are typed Object, so check their runtime type before use.
         */
        @SerializedName("ownerName")
        public Object ownerName;
        @SerializedName("ownerPhone")
        public Object ownerPhone;

        @SerializedName("roomTenantVos")
        public List<RoomTenantVosBean> roomTenantVos;

        public static class RoomTenantVosBean implements Serializable {

            @SerializedName("tmName")
            public String tmName;
            @SerializedName("tmPhone")
            public String tmPhone;
            @SerializedName("tmSex")
            public String tmSex;
            @SerializedName("avatar")
            public String avatar;
        }
    }
}
