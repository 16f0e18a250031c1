package com.lanrato.riversdk.core.share;

/**
 * The apps a link can be shared through, with their package names.
 */
public enum SocialType {
    FACEBOOK("com.facebook.katana"),
    LINE("jp.naver.line.android"),
    TWITTER("com.twitter.android"),
    WHATSAPP("com.whatsapp");

    private final String packageName;

    SocialType(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
