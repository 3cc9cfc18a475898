/*
 * Holds a list of CMBean records. Each record pairs a city id and name with an agency's id, name,
 * image URL, coordinates and contact.
 */
package com.rendanix.aoyuandata.bean.init;

import java.io.Serializable;
import java.util.ArrayList;

public class CMBeanList extends ArrayList<CMBeanList.CMBean> implements Serializable {

    public static class CMBean implements Serializable {
        public int cityId;
        public int agencyId;
        public String name;
        public String cityName;
        public String imgUrl;
        public double latitude;
        public double longitude;
        public String contact;
    }
}
