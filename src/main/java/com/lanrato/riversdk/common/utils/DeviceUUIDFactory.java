/*
 * Derives a name-based UUID (version 3, MD5) from the device's ANDROID_ID, falling back to the
 * package name when that is empty, so the same input yields the same UUID each time.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 生成设备唯一标识：同一设备总是得到同一个UUID
 */
public class DeviceUUIDFactory {

    private final UUID uuid;

    public DeviceUUIDFactory(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringVerifyUtil.isEmpty(androidId)) {
            androidId = context.getPackageName();
        }
        uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
