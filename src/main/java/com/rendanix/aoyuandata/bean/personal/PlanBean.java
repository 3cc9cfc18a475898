/*
 * A plain record of a plan entry holding id, code, titile, content, time and order.
 */
package com.rendanix.aoyuandata.bean.personal;

public class PlanBean {

    public int id;
    public int code;
    public String titile;
    public String content;
    public long time;
    public int order;
}
