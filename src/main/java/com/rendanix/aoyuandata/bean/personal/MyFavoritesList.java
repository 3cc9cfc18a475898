/*
 * Holds a user's favorites as a Serializable list. Each entry links a collectionId and type to an
 * embedded BusinessShopBean that carries the shop's details.
 */
package com.rendanix.aoyuandata.bean.personal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyFavoritesList extends ArrayList<MyFavoritesList.MyFavoritesBean> implements Serializable {

    public static class MyFavoritesBean implements Serializable {
        public int id;
        public int userId;
        public int collectionId;
        public int type;
        public long createdDate;

        /**
         * Java-serializing an entry also writes this nested shop, so every object reachable from
         * it must be Serializable too.
         */
        public BusinessShopBean businessShop;

        public static class BusinessShopBean implements Serializable {

            public int id;
            public String name;
            public int pageViews;
            public int extraViews;
            public int provinceId;
            public int cityId;
            /**
             * status, floorName, goods and shopTypeIds are typed Object, so readers must check the
             * runtime type before casting.
             */
            public Object status;
            public int collectNum;
            public int floorId;
            public String serviceStartTime;
            public String serviceEndTime;
            public String description;
            public String logoUrl;
            public int agencyId;
            public String telphone;
            public String agencyName;
            public String sellingPoint;
            public String perConsumption;
            public String createdBy;
            public String createdDate;
            public String lastUpdatedBy;
            public String lastUpdatedDate;
            public Object floorName;
            /**
             * imgUrlArr and imgUrl are separate fields; nothing here keeps them in step.
             */
            public List<String> imgUrlArr;
            public Object goods;
            public String imgUrl;
            public Object shopTypeIds;
        }
    }
}
