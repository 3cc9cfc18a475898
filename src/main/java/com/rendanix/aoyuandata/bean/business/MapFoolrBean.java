/*
 * Models the floor list as an ArrayList of FoolrBean entries. Each entry is a floor with its
 * image, sort order and an isCheck flag that starts false. FoolrBean is inner, not static, so new
 * needs an enclosing MapFoolrBean.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.ArrayList;

/**
 * Description: 地图楼层
 */
public class MapFoolrBean extends ArrayList<MapFoolrBean.FoolrBean> {


    public class FoolrBean {

        public int flId;
        public String createdDate;
        public int agencyId;
        public String name;
        public String imgUrl;
        public int sort;
        public int baId;
        public String createdBy;
        public boolean isCheck=false;
    }
}
