/*
 * Holds a list of InitBean records, each with a name, parentId and code fields. Nothing here links
 * records by parentId or sorts them by ordyBy.
 */
package com.rendanix.aoyuandata.bean.init;

import java.io.Serializable;
import java.util.ArrayList;

public class InitBeanList extends ArrayList<InitBeanList.InitBean> implements Serializable {

    public static class InitBean implements Serializable {
        public String name;
        public int parentId;
        public int ordyBy;
        public int jb;
        public String bianma;
        public String pbm;
        public int zdId;
    }
}
