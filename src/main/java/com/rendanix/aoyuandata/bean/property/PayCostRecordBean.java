/*
 * A Serializable record list: a count plus a datalist of entries with type codes, address, amount,
 * reference number and payTime held as a long.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.List;

/**
 * 缴费记录
 */

public class PayCostRecordBean implements Serializable {

    public int count;
    public List<DatalistEntity> datalist;

    public static class DatalistEntity implements Serializable{

        public int payType;//缴费类型
        public String roomAddress;//房子地址或车位地址
        public double payMoney;//租金
        public String payNumber;//流水号
        public long payTime;//时间
        public int recordType;//类型
    }
}
