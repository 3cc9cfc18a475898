/*
 * Holds nearby malls, each with address, city id and name, contact, working hours and a ready-made
 * distance string. Both levels are Serializable, and the entry class is static, so it serializes
 * without an outer instance.
 */
package com.rendanix.aoyuandata.bean.home;

import java.io.Serializable;
import java.util.List;

/**
 * ClassName:周边商场
 */
public class NearbyMallBean implements Serializable {

    public List<MarketsBean> markets;

    public static class MarketsBean implements Serializable {

        public String address;
        public int city;
        public String cityName;
        public String contact;
        public int id;
        public String imgUrl;
        public String name;
        public String workTime;
        public String distance;
    }
}
