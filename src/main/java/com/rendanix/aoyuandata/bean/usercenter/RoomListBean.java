/*
 * A concrete, non-generic ArrayList of RoomBean entries.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomListBean extends ArrayList<RoomBean> implements Serializable {
}
