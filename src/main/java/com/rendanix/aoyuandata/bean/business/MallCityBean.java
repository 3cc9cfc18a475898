/*
 * Describes one mall with its city and coordinates; distance is a ready-made string, and isselect
 * starts false.
 */
package com.rendanix.aoyuandata.bean.business;

/**
 * Description:  商场列表
 */
public class MallCityBean {

    public String name;
    public String imgUrl;
    public String distance;
    public boolean isselect=false;
    public int mallId;
    public int cityId;
    public double latitude;
    public double longitude;
    public String cityName;
}
