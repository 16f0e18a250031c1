package com.lanrato.riversdk.core.callback;

/**
 * 界面关闭时回调给游戏
 */
public interface ShowViewCallback extends SDKCallback {
}
