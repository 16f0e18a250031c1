/*
 * Keeps paid but undelivered orders in SharedPreferences as one JSON object keyed by order id,
 * each entry holding the delivery URL and the original request, and re-posts them until the server
 * reports delivery. keep() stores an entry, and init() or showReInGameResupplyDialog() offers a
 * retry dialog when any entry exists. The dialog's confirm button runs resendAll(), which calls
 * resend() for each id. resend() removes an entry only when the server answers result 1, so ids
 * that fail stay stored for the next offer. Every read parses the stored string anew and every
 * write replaces it whole, so the orders live in preferences, not in fields.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SharePreferenceKey;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paid purchases the server has not delivered yet, kept in SharedPreferences with the URL and the
 * request that deliver them, and re-sent until delivered.
 */
public class ResupplyManager {

    public static final String TAG = "ResupplyManager";

    /** JSON object: id -> {"url": RESUPPLY_URL, "request": {request entity}}. */
    private static final String RESUPPLY_ORDERS = "RESUPPLY_ORDERS";

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static ResupplyManager instance = null;

    private ResupplyManager() {
    }

    public static ResupplyManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /** At start-up, offers what is still undelivered. */
    public void init(Activity activity) {
        showReInGameResupplyDialog(activity);
    }

    /** Offers to deliver what is still pending, if anything. */
    public void showReInGameResupplyDialog(final Activity activity) {
        // An empty stored object, or stored text that fails to parse, means there is nothing to
        // offer, so no dialog appears.
        if (getOrders(activity).length() == 0) {
            return;
        }
        new UpdateDialog.Builder()
                .setContent(activity.getString(ResourceUtils.getStringId(activity, "b1_resupply_pending_text")))
                .setComfirmText(activity.getString(ResourceUtils.getStringId(activity, "b1_resupply_retry_text")))
                .setCancelText(activity.getString(ResourceUtils.getStringId(activity, "b1_ujoy_cancel_text")))
                .setOnBtnClickListener(new OnBtnClickListener() {
                    @Override
                    public void onConfirm() {
                        resendAll(activity);
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .build(activity)
                .show();
    }

    /** Re-sends every pending order; a toast tells when all are delivered, else the offer shows again. */
    private void resendAll(final Activity activity) {
        // Ids are copied out first because each resend re-reads and rewrites the stored object on
        // its own.
        final List<String> ids = new ArrayList<String>();
        Iterator<String> keys = getOrders(activity).keys();
        while (keys.hasNext()) {
            ids.add(keys.next());
        }
        // A one-element array serves as a counter the anonymous callbacks can change. With three
        // ids, the third answer to arrive brings it to 0 and runs the final check. With no ids no
        // callback runs, so nothing is shown.
        final int[] left = {ids.size()};
        for (String id : ids) {
            resend(activity, id, new ResultCallback<String>() {
                @Override
                public void onSuccess(int code, String result) {
                    done();
                }

                @Override
                public void onFailure(int code, String msg) {
                    done();
                }

                @Override
                public void onError(int code, String msg) {
                    done();
                }

                private void done() {
                    // Success, failure and error all count down alike, so the final step waits
                    // until every resend has answered, whatever the outcome.
                    if (--left[0] > 0) {
                        return;
                    }
                    // The store decides the outcome, not the callbacks: if any id is still stored,
                    // the dialog is offered again for the rest.
                    if (getOrders(activity).length() == 0) {
                        ToastUtil.toastByResName(activity, "b1_resupply_success_text");
                    } else {
                        showReInGameResupplyDialog(activity);
                    }
                }
            });
        }
    }

    /** Keeps an undelivered order; returns its id (the request's orderId). */
    public String keep(Context context, String url, RequestEntity request) {
        // The orderId is the key, so keeping the same orderId twice replaces the earlier entry
        // instead of adding a second one.
        String id = request.get("orderId");
        JSONObject orders = getOrders(context);
        try {
            orders.put(id, new JSONObject().put("url", url).put("request", new JSONObject(request)));
        } catch (JSONException e) {
            // The JSONException becomes an unchecked exception, so the caller gets no id and
            // nothing is saved.
            throw new IllegalStateException(e);
        }
        saveOrders(context, orders);
        LogHelper.i(TAG, "keep " + id);
        return id;
    }

    /** Re-sends the order to its URL (retry 1); once the server delivers it, it is removed. */
    public void resend(final Activity activity, final String id, final ResultCallback<String> callback) {
        JSONObject order = getOrders(activity).optJSONObject(id);
        JSONObject json = order.optJSONObject("request");
        // Every stored value is read back with optString, so numbers or nested objects from the
        // stored request are sent in their string form.
        Map<String, Object> request = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            request.put(key, json.optString(key));
        }
        // retry is set to "1" only in this rebuilt map; the stored request keeps its original
        // fields.
        request.put("retry", "1");
        DoRequestUtil.getInstance().doPostRequest(activity, order.optString("url"), new RequestEntity(request), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only result 1 counts as delivered. The store is read again here, so entries
                // changed by other resends since this call began are kept.
                if (result.optInt("result") == 1) {
                    JSONObject orders = getOrders(activity);
                    orders.remove(id);
                    saveOrders(activity, orders);
                    LogHelper.i(TAG, "delivered " + id);
                    // Delivery answers 1 with the id. A non-1 result answers 0 with the server's
                    // msg, and a network error answers 10001. In both of these cases the entry
                    // stays stored.
                    callback.onSuccess(1, id);
                } else {
                    callback.onFailure(0, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onError(10001, msg);
            }
        });
    }

    private SharedPreferences sp(Context context) {
        // All order data lives in the SDK's preferences file, opened in private mode.
        return context.getSharedPreferences(SharePreferenceKey.SP_NAME, Context.MODE_PRIVATE);
    }

    private JSONObject getOrders(Context context) {
        try {
            // A missing key reads as "{}" and unparsable text gives an empty object, so callers
            // always get a JSONObject and never null.
            return new JSONObject(sp(context).getString(RESUPPLY_ORDERS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void saveOrders(Context context, JSONObject orders) {
        // apply() changes the in-memory preferences at once and writes to disk later, so a
        // getOrders call right after sees the new data.
        sp(context).edit().putString(RESUPPLY_ORDERS, orders.toString()).apply();
    }
}
