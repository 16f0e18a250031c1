/*
 * Separates success with a result from failure and from error, each of which carries a code.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 业务结果回调
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
