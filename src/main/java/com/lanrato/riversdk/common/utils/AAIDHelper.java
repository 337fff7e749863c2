package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a stand-in for the advertising id (AAID) where none can be had: a new random UUID in the
 * same form. The caller keeps it (the guest login stores it as the gp id).
 */
public class AAIDHelper {

    public AAIDHelper(Context context) {
    }

    /**
     * A new id on every call.
     */
    public UUID createUuid() {
        return UUID.randomUUID();
    }
}
