/*
 * String-to-string HashMap whose getStringData turns a missing key, or a stored null, into an
 * empty string.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * 字符串键值表(配置表、meta-data)
 */
public class DataMap extends HashMap<String, String> {

    /**
     * @return key对应的值，没有时返回""
     */
    public String getStringData(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }
}
