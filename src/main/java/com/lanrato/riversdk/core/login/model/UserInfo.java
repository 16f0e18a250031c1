/*
 * Immutable pair of a remembered account's username and password, set once in the constructor and
 * only read back through getters.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 本地记住的账号
 */
public class UserInfo {

    private final String username;
    private final String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
