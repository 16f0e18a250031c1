/*
 * Lists the login user types and turns a constant's exact name back into its type.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 登录用户类型
 */
public enum UserType {
    NULL_TYPE, NORMAL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE;

    /**
     * @return 名字对应的类型，不认识的名字返回NULL_TYPE
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            // The match is case-sensitive, so "normal_type" or a null name gives NULL_TYPE.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
