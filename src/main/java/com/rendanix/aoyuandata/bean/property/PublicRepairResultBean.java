/*
 * Holds a string code and an integer id under JSON keys fixed by @SerializedName.
 */
package com.rendanix.aoyuandata.bean.property;

import com.google.gson.annotations.SerializedName;

public class PublicRepairResultBean {

    @SerializedName("publicRepairsCode")
    public String publicRepairsCode;
    @SerializedName("publicRepairsId")
    public int publicRepairsId;
}
