/*
 * Groups the malls of one city with a selection flag, ischeck, that starts false.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.List;

/**
 * Description:  城市分类
 */
public class CityClassesBean {

    public String cityName;
    public int cityId;
    public boolean ischeck=false;
    public List<MallCityBean> listmall;

}
