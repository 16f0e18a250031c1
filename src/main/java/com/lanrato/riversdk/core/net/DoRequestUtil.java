/*
 * Sends form-encoded POST requests on a new background thread and hands the parsed JSON reply to a
 * callback on the main thread. doPostRequest can show a progress dialog, runs post off the UI
 * thread, and then posts back to a main-looper Handler that dismisses the dialog and calls either
 * success or error. Any failure on the way becomes one localised network error message, whether it
 * is a connection problem, a non-200 status or a body that is not a JSON object. All requests
 * share a single Handler, and each request gets its own thread.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求：后台线程POST表单，主线程回调JSON结果
 */
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";

    /**
     * 15000 ms is used both for the connect timeout and for each read, so it limits each wait, not
     * the total time of the request.
     */
    private static final int TIMEOUT = 15000;

    private volatile static DoRequestUtil instance = null;

    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which thread starts
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DoRequestUtil() {
    }

    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    public void doPostRequest(Activity activity, String url, RequestEntity entity, NetCallback<JSONObject> callback) {
        // Convenience overload that sends the request without the loading dialog.
        doPostRequest(activity, url, entity, false, callback);
    }

    /**
     * @param showLoading 请求期间是否显示加载框
     */
    public void doPostRequest(final Activity activity, final String url, final RequestEntity entity, boolean showLoading, final NetCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doPostRequest url = " + url + " params = " + entity);
        // The dialog is shown only when it is asked for and CommonUtils.isValidActivity accepts
        // the activity; otherwise loading stays null and the dismiss step is skipped.
        final ProgressDialog loading = showLoading && CommonUtils.isValidActivity(activity) ? ProgressDialog.show(activity, null, null, true) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // A reply that is not a JSON object makes the constructor throw, so it lands
                    // in the same catch as network errors.
                    result = new JSONObject(post(url, entity));
                } catch (Exception e) {
                    LogHelper.e(TAG, "doPostRequest url = " + url + " error: " + e);
                    // The message is resolved at failure time from the string resource named
                    // b1_network_error_notice.
                    error = activity.getString(ResourceUtils.getStringId(activity, "b1_network_error_notice"));
                }
                // Copied into final locals so the main-thread Runnable can capture them.
                final JSONObject response = result;
                final String errorMsg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check skips a dialog that has already been closed
                        // elsewhere.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // response is set only when parsing succeeded, and errorMsg only when it
                        // failed, so exactly one of the two callback methods runs.
                        if (response != null) {
                            callback.callbackSuccess(response);
                        } else {
                            callback.callbackError(errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    private String post(String url, RequestEntity entity) throws Exception {
        StringBuilder body = new StringBuilder();
        // Entries come out in the TreeMap's sorted key order, so {b=2, a=1} is sent as a=1&b=2.
        // Keys and values are URL-encoded as UTF-8, which turns a space into +.
        for (Map.Entry<String, String> entry : entity.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            // Only 200 counts as success; any other status, other 2xx codes included, is thrown
            // and reported as a network error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream, so a body of any length is
            // collected before it is decoded as UTF-8.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The finally block releases the connection on success and on every exception.
            connection.disconnect();
        }
    }
}
