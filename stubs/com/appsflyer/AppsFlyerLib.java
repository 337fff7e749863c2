// Plain stand-in for the AppsFlyer SDK (attribution and in-app events). Nothing is sent: each
// logged event is printed, kept (getEvents) and its listener told of success on the main looper.
// Once both init and start have run, the conversion listener gets the JSON object in the system
// property stubs.appsflyer.conversionData (set by a test or the launcher), or a failure when it is
// unset. The AppsFlyer id is made once per process.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
    private AppsFlyerConversionListener conversionListener;
    private boolean initialized;
    private boolean started;
    private boolean conversionSent;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        initialized = true;
        sendConversion();
        return this;
    }

    public synchronized void start(Context context) {
        started = true;
        sendConversion();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
            final AppsFlyerRequestListener listener) {
        System.out.println("AppsFlyer event: " + eventName + " " + eventValues);
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(
                    eventName, eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues)));
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    /** The events logged so far, oldest first: name and values. */
    public static List<Map.Entry<String, Map<String, Object>>> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    private void sendConversion() {
        if (!initialized || !started || conversionSent || conversionListener == null) {
            return;
        }
        conversionSent = true;
        final AppsFlyerConversionListener listener = conversionListener;
        final String json = System.getProperty("stubs.appsflyer.conversionData");
        main.post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    listener.onConversionDataFail("no conversion data (stubs.appsflyer.conversionData)");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    Map<String, Object> data = new HashMap<>();
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        data.put(key, object.get(key));
                    }
                    listener.onConversionDataSuccess(data);
                } catch (Exception e) {
                    listener.onConversionDataFail(String.valueOf(e));
                }
            }
        });
    }
}
