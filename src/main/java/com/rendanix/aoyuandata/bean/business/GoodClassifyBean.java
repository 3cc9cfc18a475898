/*
 * Describes one goods category tab: its label, type, selected state and int image references for
 * the selected and unselected looks.
 */
package com.rendanix.aoyuandata.bean.business;

/**
 * Description: 商品分类bean
 */
public class GoodClassifyBean {

    public String name;
    public boolean checkSelect;
    public int type;
    public int selectYesImage;
    public int selectNoImage;
}
