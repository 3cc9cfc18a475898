/*
 * Treats null and any object equal to the empty string as empty; whitespace counts as content.
 */
package com.rendanix.aoyuandata.common.strings;

import java.text.DecimalFormat;

public final class StringUtils {

    static DecimalFormat decimalFormat = null;

    public static boolean isEmpty(Object obj){
        if(null == obj || "" == obj || obj.equals("")){
            return true;
        }
        return  false;
    }


}
