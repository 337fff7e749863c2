/*
 * Queues requests that could not be sent as a JSON array string in its own preferences file, and
 * drains them in one upload. saveRequest appends under the object lock. upload runs from
 * initialize and on each reconnect, sends a snapshot and remembers its length, and after success
 * removeFirst cuts that many records from the front. Until initialize supplies an
 * OfflineDatastore, upload does nothing.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线数据: keeps the requests that could not be sent ({type, time, data} each) and uploads them
 * later, all at once as one JSON array encrypted with the net cipher (NetEncryptManagerV3),
 * through the flavour's OfflineDatastore: at start, and each time the device comes back online.
 * Uploaded records are dropped; a failed upload keeps them for the next try.
 */
public class DataStore {

    private static final String TAG = "DataStore";
    private static final String SP_NAME = "RIVERSDK_DATASTORE_SP_STORAGE";
    private static final String KEY_RECORDS = "PREF_OFFLINE_RECORDS";

    private static volatile DataStore instance;

    /**
     * Set by initialize; before that, saveRequest falls back to the proxy's context.
     */
    private Context context;
    private OfflineDatastore offlineDatastore;
    /**
     * True from the start of an upload until its callback clears it, so a reconnect during a send
     * does not send the same records again.
     */
    private boolean uploading;

    private DataStore() {
    }

    public static DataStore getInstance() {
        if (instance == null) {
            synchronized (DataStore.class) {
                if (instance == null) {
                    instance = new DataStore();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context, OfflineDatastore offlineDatastore) {
        synchronized (this) {
            this.context = context.getApplicationContext();
            this.offlineDatastore = offlineDatastore;
        }
        NetworkStateManager.getInstance().addListener(new NetworkStateManager.ConnectionListener() {
            @Override
            public void onConnected() {
                upload();
            }

            @Override
            public void onDisconnected() {
            }
        });
        upload();
    }

    /**
     * Keeps entity under type (e.g. "enterServer") until it is uploaded; a null entity is ignored.
     */
    public synchronized void saveRequest(String type, RequestEntity entity) {
        // When neither source yields a context the record is dropped, as it is for a null entity.
        Context ctx = getContext();
        if (entity == null || ctx == null) {
            LogHelper.w(TAG, "saveRequest dropped type=" + type);
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("time", System.currentTimeMillis());
            record.put("data", new JSONObject(entity));
            // Reading, appending and writing all happen under the lock, so saves made at the same
            // time cannot overwrite each other's records.
            JSONArray records = load(ctx);
            records.put(record);
            SharePreferenceUtils.putString(ctx, SP_NAME, KEY_RECORDS, records.toString());
            LogHelper.i(TAG, "saveRequest type=" + type + " count=" + records.length());
        } catch (JSONException e) {
            LogHelper.exception(TAG, e);
        }
    }

    private synchronized void upload() {
        if (offlineDatastore == null || uploading) {
            return;
        }
        JSONArray records = load(context);
        if (records.length() == 0) {
            return;
        }
        // The count is fixed now so that removeFirst drops only what this upload sent.
        final int count = records.length();
        uploading = true;
        LogHelper.i(TAG, "upload count=" + count);
        offlineDatastore.reportOfflineDatum(context, NetEncryptManagerV3.encrypt(records.toString()),
                new LoginCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, String data) {
                        // Example: 3 records are sent and 2 are saved meanwhile, so 5 are stored
                        // at success; removeFirst(3) keeps the 2 newer ones.
                        removeFirst(count);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        onError(statusCode, errorMsg);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "upload failed code=" + statusCode + " msg=" + errorMsg);
                        // The callback may run on another thread, so the flag is cleared under the
                        // same lock that upload checks it with.
                        synchronized (DataStore.this) {
                            uploading = false;
                        }
                    }
                });
    }

    /**
     * Drops the records just uploaded; those saved meanwhile stay.
     */
    private synchronized void removeFirst(int count) {
        JSONArray records = load(context);
        JSONArray rest = new JSONArray();
        // Starting at count skips the records that were sent; if fewer than count are stored, rest
        // is empty.
        for (int i = count; i < records.length(); i++) {
            rest.put(records.opt(i));
        }
        SharePreferenceUtils.putString(context, SP_NAME, KEY_RECORDS, rest.toString());
        uploading = false;
        LogHelper.i(TAG, "uploaded " + count + ", left " + rest.length());
    }

    private Context getContext() {
        return context != null ? context : RiverSDKApplicationProxy.getContext();
    }

    private JSONArray load(Context ctx) {
        try {
            // Nothing stored reads as the "[]" default; text that fails to parse is logged and
            // treated as an empty queue.
            return new JSONArray(SharePreferenceUtils.getString(ctx, SP_NAME, KEY_RECORDS, "[]"));
        } catch (JSONException e) {
            LogHelper.exception(TAG, e);
            return new JSONArray();
        }
    }
}
