/*
 * Generic callback: a type code, an int result and a payload object.
 */
package com.rendanix.aoyuandata.pop;

public interface ResultCallback{
    void onResult(int type, int result, Object data);
}
