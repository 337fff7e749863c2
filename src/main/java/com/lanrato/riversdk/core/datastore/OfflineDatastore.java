package com.lanrato.riversdk.core.datastore;

import android.content.Context;

import com.lanrato.riversdk.core.callback.LoginCallback;

/**
 * Where DataStore uploads the requests it kept: the flavour sends encryptDatum to its backend and
 * answers onSuccess once the backend has it.
 */
public interface OfflineDatastore {

    void reportOfflineDatum(Context context, String encryptDatum, LoginCallback<String> callback);
}
