/*
 * Gson factory that returns a StringTypeAdapter for String values and null for every other type,
 * and null tells Gson to fall back to its default adapter.
 */
package com.rendanix.aoyuandata.common.executor.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * 对数据进行预处理，如果是String类型，则验证数据不能为null
 */
public class StringAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (rawType != String.class) {
            return null;
        }
        return (TypeAdapter<T>) new StringTypeAdapter();
    }
}
