/*
 * String checks in which a null or whitespace-only string counts as empty.
 */
package com.lanrato.riversdk.common.utils;

/**
 * 字符串校验
 */
public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 密码与确认密码一致时合法
     */
    public static boolean isPasswdLegal(String pwd, String confirm) {
        // A blank password fails even when both values match; a null confirm simply fails equals.
        return isNotEmpty(pwd) && pwd.equals(confirm);
    }
}
