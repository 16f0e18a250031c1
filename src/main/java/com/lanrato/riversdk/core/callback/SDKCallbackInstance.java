/*
 * Lazily created singleton that keeps at most one game callback per SDKCallbackType, so code
 * running later can fetch the callback passed earlier for that kind of request.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * 按类型缓存游戏传入的回调
 */
public class SDKCallbackInstance {

    public static final String TAG = "SDKCallbackInstance";

    public enum SDKCallbackType {
        LOGIN, WEBVIEW, PURCHASE, SHARE
    }

    private volatile static SDKCallbackInstance instance = null;

    /**
     * Setting a type again replaces the earlier callback, and an unset type reads as null. EnumMap
     * itself is not thread-safe, which is why both accessors are synchronized.
     */
    private final Map<SDKCallbackType, SDKCallback> callbacks = new EnumMap<SDKCallbackType, SDKCallback>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public synchronized void setCallback(SDKCallbackType type, SDKCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized SDKCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }
}
