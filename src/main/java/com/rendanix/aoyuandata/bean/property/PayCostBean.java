/*
 * A three-level structure: totals at the top, a list of items each with a month and amount, and
 * under each item a list of details. Every level is Serializable.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.List;

/**
 * 物业费
 */

public class PayCostBean implements Serializable {

    /**
     * Amounts are doubles, so sums over items or details can carry binary rounding error.
     */
    public double prePayMoney;//预存费用
    public int waitPayMonth;//待缴费月
    public double waitPayMoney;//待缴费 总额
    public List<ItemsEntity> items;

    public static class ItemsEntity implements Serializable {

        public String itemName;
        public String payMonth;
        public double payMoney;
        public List<DetailsEntity> details;

        public static class DetailsEntity implements Serializable {

            public String detailName;//缴费日期
            public double detailMoney;//缴费 费用
            public String detailBillID;//缴费 流水号
        }
    }
}
