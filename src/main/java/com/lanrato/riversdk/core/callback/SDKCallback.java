/*
 * The single result channel to the game: an int code plus string parameters.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * 回调给游戏的结果
 */
public interface SDKCallback {

    void onResult(int code, Map<String, String> params);
}
