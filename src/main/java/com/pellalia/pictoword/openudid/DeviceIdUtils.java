/*
 * Keeps one random id per install: init loads it from private preferences, or makes and stores one
 * when none is kept, and both getters then return the same static value.
 */
package com.pellalia.pictoword.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first start and kept for this install.
 */
public class DeviceIdUtils {

    /**
     * Stays "" until init runs, so either getter called before init returns "".
     */
    private static String deviceId = "";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("xml_openudid", Context.MODE_PRIVATE);
        deviceId = prefs.getString("key_open_udid", "");
        if (deviceId.length() == 0) {
            // A random UUID without its four hyphens, which leaves 32 hex digits.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before init returns.
            prefs.edit().putString("key_open_udid", deviceId).commit();
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getOpenUdid() {
        return deviceId;
    }
}
