/*
 * One banner item as three strings, type, img and url, each null until set.
 */
package com.rendanix.aoyuandata.bean.property;

/**
 * 主页轮播图
 */

public class HomeBannerBean {

    public String type;
    public String img;
    public String url;
}
