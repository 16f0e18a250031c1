/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex digest, which
 * the share and social code use as a sign.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名工具
 */
public class MD5Util {

    /**
     * @return 小写十六进制的MD5值
     */
    public static String getMd5(String source) {
        try {
            // A null source throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so %02x always writes two
                // digits; for example, -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
