/*
 * Serializable record of one room: ids, name, building type, owner name and phone, user id, a
 * whole-number acreage, and an untyped roomTenantVos value.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;

public class RoomBean implements Serializable {

    public int roomId;
    public String roomName;
    public int htId;
    public String jdRoomId;
    public int baId;
    public String buildingType;
    public int flId;
    public int orId;
    public int agId;
    public int reId;
    public Object roomTenantVos;
    public String ownerName;
    public String ownerPhone;
    public int userId;
    public int acreage;
    public String redundancyInfo;
}
