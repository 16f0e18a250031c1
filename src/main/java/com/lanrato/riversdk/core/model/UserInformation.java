/*
 * Process-wide singleton that holds the signed-in user and the game role in memory only. Login
 * fields and role fields are reset separately. resetUserInformation and clearInfo clear only the
 * login fields, while init also blanks server, role and language. Every string starts as empty
 * rather than null and the type starts as NULL_TYPE, but the setters accept any value, null
 * included.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 内存中的当前用户信息
 */
public class UserInformation {

    public static final String TAG = "UserInformation";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully initialised
     * instance.
     */
    private volatile static UserInformation instance = null;

    private boolean loginStatus;
    private UserType curUserType;
    private String loginAccount;
    private String userId;
    private String thirdPlatform;
    private boolean bind;
    private String binging_user;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String appLanguage;

    private UserInformation() {
        // init never reads its context argument, so passing null here is accepted.
        init(null);
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * 所有信息置为初始值
     */
    public void init(Context context) {
        // The login fields are reset first; the role and language fields below are blanked only
        // here and survive clearInfo.
        resetUserInformation();
        serverId = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
        appLanguage = "";
    }

    /**
     * 清理上一次登录成功后缓存的信息
     */
    public void clearInfo(Context context) {
        // The context is unused; the effect is the same as resetUserInformation, and server, role
        // and language keep their values.
        resetUserInformation();
    }

    /**
     * 清理登录信息
     */
    public void resetUserInformation() {
        // A false status together with NULL_TYPE is the "no user" state that the constructor also
        // starts from.
        loginStatus = false;
        curUserType = UserType.NULL_TYPE;
        loginAccount = "";
        userId = "";
        thirdPlatform = "";
        bind = false;
        binging_user = "";
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    /**
     * Nothing ties the status to the other fields, so setting the status true does not fill in an
     * account or id.
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public UserType getCurUserType() {
        return curUserType;
    }

    public void setCurUserType(UserType curUserType) {
        this.curUserType = curUserType;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setBinging_user(String binging_user) {
        this.binging_user = binging_user;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * The role fields are independent of login, so they can be set before or after a user signs
     * in.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }
}
