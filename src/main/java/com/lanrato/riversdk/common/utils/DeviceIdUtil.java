package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this install: a random UUID made on first use and then kept in the SDK's
 * preferences, so every later call, in this run or the next, returns the same one.
 */
public class DeviceIdUtil {

    private static final String SP_NAME = "RIVERSDK_DEVICE_SP_STORAGE";
    private static final String KEY_UUID = "PREF_DEVICE_UUID";

    private final Context context;

    public DeviceIdUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public UUID getUuid() {
        // One lock for all instances, so two threads never make two different ids.
        synchronized (DeviceIdUtil.class) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String stored = sp.getString(KEY_UUID, null);
            if (stored != null) {
                return UUID.fromString(stored);
            }
            UUID uuid = UUID.randomUUID();
            sp.edit().putString(KEY_UUID, uuid.toString()).commit();
            return uuid;
        }
    }
}
