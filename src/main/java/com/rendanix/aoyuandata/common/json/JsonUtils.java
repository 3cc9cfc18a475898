/*
 * Parses a JSON string with Gson and returns its root as an array; a non-array root throws.
 */
package com.rendanix.aoyuandata.common.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class JsonUtils {

    public static JsonArray parseJsonArray(String pJson) {
        JsonArray lArray = new JsonParser().parse(pJson).getAsJsonArray();
        return lArray;
    }

}
