/*
 * A Serializable list whose entries each hold two strings, BIANMA and NAME; the class itself is
 * the ArrayList that holds them.
 */
package com.rendanix.aoyuandata.bean.property;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 反馈选项Bean
 */

public class FeedBackBeanList extends ArrayList<FeedBackBeanList.FeedBackBean> implements Serializable{

    public static class FeedBackBean implements Serializable {
        public String BIANMA;
        public String NAME;
    }
}
