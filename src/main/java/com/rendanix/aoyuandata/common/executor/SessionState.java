/*
 * Keeps one shared, lazily created SessionState whose public value counts as valid only when
 * StringUtils.isEmpty(value) is false, so the empty default is invalid.
 */
package com.rendanix.aoyuandata.common.executor;

import com.rendanix.aoyuandata.common.strings.StringUtils;

public class SessionState {

    private static SessionState instance = null;
    public String value = "";
    private String key = "";

    private SessionState() {}

    public static SessionState getInstance() {
        if (instance == null)
        {
            instance = new SessionState();
        }
        return instance;
    }


    public boolean isValid() {
        return !StringUtils.isEmpty(value);
    }
}
