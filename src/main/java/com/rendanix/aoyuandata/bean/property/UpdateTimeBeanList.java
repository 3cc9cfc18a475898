/*
 * A Serializable list of pairs, each an integer type and a long lastUpdateTime; the class itself
 * is the ArrayList that holds them.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最后更新时间
 */

public class UpdateTimeBeanList extends ArrayList<UpdateTimeBeanList.UpdateTimeBean> implements Serializable{

    public static class UpdateTimeBean implements Serializable {
        public int type;
        public long lastUpdateTime;
    }
}
