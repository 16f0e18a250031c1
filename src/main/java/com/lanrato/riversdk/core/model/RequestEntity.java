/*
 * Request parameters kept as strings in sorted key order; both constructors copy entries from a
 * Bundle or an object map and store each non-null value's toString.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数：全部以字符串形式保存
 */
public class RequestEntity extends TreeMap<String, String> {

    public RequestEntity(Bundle bundle) {
        for (String key : bundle.keySet()) {
            putValue(key, bundle.get(key));
        }
    }

    public RequestEntity(Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            putValue(entry.getKey(), entry.getValue());
        }
    }

    private void putValue(String key, Object value) {
        // A null value leaves the key out entirely.
        if (value != null) {
            put(key, value.toString());
        }
    }
}
