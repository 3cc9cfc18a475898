/*
 * Serializable type with no fields; toString returns an empty string.
 */
package com.rendanix.aoyuandata.bean.usercenter;

import java.io.Serializable;

public class GetSmsCaptchaBean implements Serializable{

    @Override
    public String toString() {
        return "";
    }

}
