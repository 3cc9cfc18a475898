/*
 * Wraps the list of shop-type categories. Each category has a name, its type id, and both an int
 * image id and an image URL.
 */
package com.rendanix.aoyuandata.bean.business;

import java.util.List;

/**
 * Description: 业态分类bean
 */
public class ModerClassifyBean {

    public List<ShopTypesBean> shopTypes;

    public static class ShopTypesBean {

        public String name;
        public int imgId;
        public int shopTypeId;
        public String imgUrl;
    }
}
