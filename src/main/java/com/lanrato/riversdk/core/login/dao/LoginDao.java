/*
 * Reads and writes login state in the SDK's private SharedPreferences file: user type, auto-login
 * flag, last account and password, the remembered accounts, the last login's answer and the
 * player's role. Every write uses apply, so the change is visible in memory at once and reaches
 * disk in the background. A login is recorded in two steps. updateUserProfileInApps stores the
 * server's answer, then updateUserProfileInMemory reads it back into the UserInformation
 * singleton; in the other order the previous login's id would be used. The constructor is
 * protected, so instances come from subclasses or this package.
 */
package com.lanrato.riversdk.core.login.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePreferenceKey;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login data kept in the SDK's SharedPreferences file.
 */
public class LoginDao {

    public static final String TAG = "LoginDao";

    private static final String USER_TYPE = "USER_TYPE";
    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    private static final String LAST_ACCOUNT = "LAST_LOGIN_ACCOUNT";
    private static final String LAST_PWD = "LAST_LOGIN_PWD";
    private static final String ACCOUNT_LIST = "ACCOUNT_LIST";
    /** What the last login answered; cleared on logout. */
    private static final String USER_ID = "USER_ID";
    private static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    private static final String SERVER_ID = "SERVER_ID";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String ROLE_NAME = "ROLE_NAME";
    private static final String ROLE_LEVEL = "ROLE_LEVEL";

    protected LoginDao() {
    }

    /**
     * Opened on each call; Android caches SharedPreferences per file name, so this costs little.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SharePreferenceKey.SP_NAME, Context.MODE_PRIVATE);
    }

    public String getUserType(Context context) {
        // Empty until a type is saved; after that it holds the enum constant's name.
        return sp(context).getString(USER_TYPE, "");
    }

    public void setUserType(Context context, UserType type) {
        sp(context).edit().putString(USER_TYPE, type.name()).apply();
    }

    public boolean getAutoLoginFlag(Context context) {
        return sp(context).getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLoginFlag(Context context, boolean flag) {
        sp(context).edit().putBoolean(AUTO_LOGIN, flag).apply();
    }

    public String getLastLoginAccount(Context context) {
        return sp(context).getString(LAST_ACCOUNT, "");
    }

    public void setLastLoginAccount(Context context, String account) {
        sp(context).edit().putString(LAST_ACCOUNT, account).apply();
    }

    public String getLastLoginPwd(Context context) {
        return sp(context).getString(LAST_PWD, "");
    }

    public void setLastLoginPwd(Context context, String pwd) {
        sp(context).edit().putString(LAST_PWD, pwd).apply();
    }

    /** Stores the device id used for guest logins (read back by SDKInformation.getGpid). */
    public void setGPId(Context context, String gpid) {
        sp(context).edit().putString(SharePreferenceKey.GPID, gpid).apply();
    }

    /** Saves the server and role the player entered, on disk and in UserInformation. */
    public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        // One editor writes all four role fields together.
        sp(context).edit().putString(SERVER_ID, serverId).putString(ROLE_ID, roleId)
                .putString(ROLE_NAME, roleName).putString(ROLE_LEVEL, roleLevel).apply();
        UserInformation info = UserInformation.getInstance();
        info.setServerId(serverId);
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
    }

    /** Keeps what a successful login answered (user id, account name, type) and turns auto-login on. */
    public void updateUserProfileInApps(Activity activity, UserType type, JSONObject data) {
        SharedPreferences.Editor editor = sp(activity).edit();
        // Without data, the previous user id and account stay, but type and auto-login are still
        // written.
        if (data != null) {
            // optString gives "" for a missing key, so an answer without ID stores an empty user
            // id.
            editor.putString(USER_ID, data.optString("ID")).putString(LOGIN_ACCOUNT, data.optString("LOGIN_ACCOUNT"));
        }
        editor.putString(USER_TYPE, type.name()).putBoolean(AUTO_LOGIN, true).apply();
    }

    /**
     * Marks the player logged in with the saved login answer. A normal login also becomes the last
     * login (for auto-login and the login screen) and joins the remembered accounts.
     */
    public void updateUserProfileInMemory(Activity activity, String username, String pwd, UserType type) {
        // Starts from the account name saved from the last server answer.
        String account = sp(activity).getString(LOGIN_ACCOUNT, "");
        if (UserType.NORMAL_TYPE == type) {
            // A normal login with no saved account name falls back to the username that was typed.
            if (StringVerifyUtil.isEmpty(account)) {
                account = username;
            }
            setLastLoginAccount(activity, username);
            setLastLoginPwd(activity, pwd);
            // Moves this account to the front of the remembered list.
            saveAccountInfo(activity, username, pwd);
        }
        UserInformation info = UserInformation.getInstance();
        info.setLoginStatus(true);
        info.setLoginAccount(account);
        // apply updates memory at once, so an id saved just before is already seen here.
        info.setUserId(sp(activity).getString(USER_ID, ""));
        info.setCurUserType(type);
    }

    /** Forgets what the last login answered. */
    public void clearRealtimeLoginData(Context context) {
        sp(context).edit().remove(USER_ID).remove(LOGIN_ACCOUNT).apply();
    }

    /** The remembered accounts, the latest first. */
    public ArrayList<UserInfo> getAllAccountInfo(Context context) {
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        try {
            // Stored as a JSON array of objects with username and pwd; a missing key reads as
            // "[]", an empty list.
            JSONArray array = new JSONArray(sp(context).getString(ACCOUNT_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new UserInfo(o.getString("username"), o.getString("pwd")));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "getAllAccountInfo " + e);
        }
        return list;
    }

    public void deleteAccountInfo(Context context, String username) {
        ArrayList<UserInfo> list = getAllAccountInfo(context);
        // Walks backward so that removing an element doesn't skip the next one, and every entry
        // with that username is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUsername().equals(username)) {
                list.remove(i);
            }
        }
        saveAccountList(context, list);
    }

    private void saveAccountInfo(Context context, String username, String pwd) {
        // Deleting first and then inserting at 0 keeps each username once, latest first; saving b
        // into [a, b, c] gives [b, a, c].
        deleteAccountInfo(context, username);
        // Re-reads the list that deleteAccountInfo just saved, which apply has already made
        // visible.
        ArrayList<UserInfo> list = getAllAccountInfo(context);
        list.add(0, new UserInfo(username, pwd));
        saveAccountList(context, list);
    }

    private void saveAccountList(Context context, ArrayList<UserInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (UserInfo info : list) {
                array.put(new JSONObject().put("username", info.getUsername()).put("pwd", info.getPwd()));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "saveAccountList " + e);
        }
        // The whole list is rewritten on each save.
        sp(context).edit().putString(ACCOUNT_LIST, array.toString()).apply();
    }
}
