package com.lanrato.riversdk.stubs;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game SDK's servers (abpassport-sdk, passport, shop, store, sdk-passport and
 * social-apps hosts); it is not the real one. One HTTPS server on 127.0.0.1:443 routes the form
 * POSTs by path, checks each sign as the client computes it and keeps accounts, guests, Facebook
 * users, role reports, bindings and orders in memory. Answers: {"result", "msg", "data"}.
 */
public class SdkServer {

    /** Paths (without leading slash) answered with HTTP 500. */
    public static final Set<String> failPaths = Collections.synchronizedSet(new HashSet<>());
    /** What ismobileopen2 answers. */
    public static volatile boolean thirdPaymentOpen = false;
    /** What check_version answers. */
    public static volatile int latestVersionCode = 1;

    private static final String KEY = SDKConfig.SECRETKEY;

    private static HttpsServer server;
    private static int nextId = 1000;
    private static final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    /** Accounts by login name. */
    private static final Map<String, Account> accounts = new HashMap<>();
    /** Guest login names by device id, Facebook login names by token. */
    private static final Map<String, String> guests = new HashMap<>();
    private static final Map<String, String> facebookUsers = new HashMap<>();
    /** Orders: order id -> delivered. */
    private static final Map<String, Boolean> orders = new HashMap<>();

    private static class Account {
        String id;
        String name;
        String pwd;
        boolean bound;
        /** Reported roles: server id -> role id + " " + role name. */
        final Map<String, String> roles = new HashMap<>();
    }

    /** Starts the server once; key store from -Dstubs.keystore / -Dstubs.password. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stubs.password").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", SdkServer::answer);
        // Started from a daemon thread, so that the server's thread is a daemon and lets the JVM end.
        Thread starter = new Thread(https::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = https;
    }

    /** Form params of the last request on path (e.g. "google_play/submit"), or null. */
    public static synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** Marks a guest account bound. */
    public static synchronized void bind(String loginName) {
        Account account = accounts.get(loginName);
        if (account != null) {
            account.bound = true;
        }
    }

    private static synchronized void answer(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> p = parseForm(exchange.getRequestBody());
            lastRequests.put(path, p);
            if (failPaths.contains(path)) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            byte[] body;
            try {
                body = (signOk(path, p) ? route(path, p) : fail("sign error")).toString().getBytes(StandardCharsets.UTF_8);
            } catch (IllegalArgumentException noSuchPath) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The sign of each path, computed as the client does. */
    private static boolean signOk(String path, Map<String, String> p) {
        String time = p.get("timeStamp");
        switch (path) {
            case "installInfo":
                return signed(p, p.get("gameId") + p.get("gameCode") + time + KEY);
            case "check_version":
                return signed(p, p.get("gameId") + p.get("gameCode") + p.get("versionCode") + time + KEY);
            case "register":
            case "login":
                return signed(p, p.get("loginName") + p.get("loginPwd") + p.get("gameCode") + time + KEY);
            case "direct_login":
                return signed(p, p.get("gpid") + p.get("gameCode") + time + KEY);
            case "facebook":
                return signed(p, p.get("appId") + p.get("accessToken") + p.get("businessToken") + time + KEY);
            case "addServer":
                return signed(p, p.get("loginName") + p.get("gameCode") + time);
            case "check_bind":
                return signed(p, p.get("loginName") + p.get("gameCode") + time + KEY);
            case "ismobileopen2":
                // os ("android") and netType are signed but not sent: any of the three net types.
                for (String netType : new String[]{"wifi", "mobile", "none"}) {
                    if (signed(p, KEY + p.get("gameId") + p.get("serverId") + p.get("roleLevel") + "android"
                            + netType + p.get("productId") + time)) {
                        return true;
                    }
                }
                return false;
            case "google_play/submit":
                return signed(p, KEY + p.get("gameId") + p.get("serverId") + p.get("loginAccount") + p.get("productId")
                        + p.get("cpOrderId") + p.get("localMoney") + p.get("localCurrency") + time);
            case "google_play/callback":
                return signed(p, KEY + p.get("purchaseData") + p.get("dataSignature") + p.get("orderId") + time);
            case "share":
                return signed(p, p.get("id") + p.get("serverId") + p.get("roleId") + time + KEY);
            default:
                throw new IllegalArgumentException("no such path: " + path);
        }
    }

    /** The answer to a signed request. */
    private static JSONObject route(String path, Map<String, String> p) throws JSONException {
        String name = p.get("loginName");
        Account account = accounts.get(name);
        switch (path) {
            case "check_version":
                return ok("success", "versionCode", latestVersionCode,
                        "url", "https://play.example/store/apps/details?id=" + p.get("packageName"));
            case "register":
                return account != null ? fail("account " + name + " already exists")
                        : loggedIn(newAccount(null, name, p.get("loginPwd"), true), "register success");
            case "login":
                return account == null || account.pwd == null || !account.pwd.equals(p.get("loginPwd"))
                        ? fail("wrong account or password") : loggedIn(account, "login success");
            case "direct_login":
                return loggedIn(known(guests, p.get("loginId"), "MVFN", false), "login success");
            case "facebook":
                return loggedIn(known(facebookUsers, p.get("accessToken"), "FB", true), "login success");
            case "addServer":
                if (account == null) {
                    return fail("unknown account");
                }
                account.roles.put(p.get("gameServerId"), p.get("roleId") + " " + p.get("roleName"));
                return ok("role recorded");
            case "check_bind":
                return account == null ? fail("unknown account") : ok(account.bound ? "bound" : "not bound",
                        "IS_BINDING", account.bound ? 1 : 0, "BINDING_USER", account.bound ? name : "");
            case "ismobileopen2":
                return thirdPaymentOpen ? ok("third payment open") : fail("third payment closed");
            case "google_play/submit":
                account = accounts.get(p.get("loginAccount"));
                if (account == null || !account.id.equals(p.get("userId"))) {
                    return fail("not logged in");
                }
                String newOrder = "GP" + (nextId++);
                orders.put(newOrder, false);
                return ok("order created", "orderId", newOrder);
            case "google_play/callback":
                String orderId = p.get("orderId");
                Boolean delivered = orders.get(orderId);
                if (delivered == null || delivered) {
                    return fail(delivered == null ? "unknown order " + orderId : "order " + orderId + " already delivered");
                }
                orders.put(orderId, true);
                return ok("delivered");
            case "share":
                return ok("share recorded");
            default: // installInfo
                return ok("install recorded");
        }
    }

    /** The account kept for a device id or Facebook token; a new one named prefix + number at first. */
    private static Account known(Map<String, String> names, String key, String prefix, boolean bound) {
        if (!names.containsKey(key)) {
            names.put(key, newAccount(prefix, null, null, bound).name);
        }
        return accounts.get(names.get(key));
    }

    /** A new account; without a name (guests, Facebook users) it is named prefix + its number. */
    private static Account newAccount(String prefix, String name, String pwd, boolean bound) {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.name = name == null ? prefix + account.id : name;
        account.pwd = pwd;
        account.bound = bound;
        accounts.put(account.name, account);
        return account;
    }

    private static JSONObject loggedIn(Account account, String msg) throws JSONException {
        String time = String.valueOf(System.currentTimeMillis());
        return ok(msg, "ID", account.id, "LOGIN_ACCOUNT", account.name,
                "GAME_TOKEN", MD5Util.getMd5(account.id + time + KEY), "TIMESTAMP", time);
    }

    /** result 1 with data made of key, value pairs. */
    private static JSONObject ok(String msg, Object... pairs) throws JSONException {
        JSONObject data = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return new JSONObject().put("result", 1).put("msg", msg).put("data", data);
    }

    /** result 0 without data (check_bind would read a present data as an answer). */
    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static boolean signed(Map<String, String> p, String source) {
        return MD5Util.getMd5(source).equals(p.get("sign"));
    }

    private static Map<String, String> parseForm(InputStream in) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
