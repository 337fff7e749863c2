/*
 * Keeps one process-wide connectivity flag and tells registered listeners when it flips. init
 * seeds the flag from a one-off check, then registers a system callback for networks with internet
 * capability. That callback feeds update, which changes the flag and notifies listeners only on a
 * real transition. Listeners may be added before or after init; a listener added later does not
 * hear the current state, only the next change.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络连接状态监听: watches the device's connectivity and tells its listeners when the device
 * goes online or offline.
 */
public class NetworkStateManager {

    private static final String TAG = "NetworkStateManager";

    private static volatile NetworkStateManager instance;

    /**
     * Copy-on-write lets update iterate on the callback's thread while another thread adds a
     * listener, without a ConcurrentModificationException.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    /**
     * Volatile because the connectivity callback writes it on a thread other than the one that ran
     * init.
     */
    private volatile boolean connected;

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts watching; later calls do nothing.
     */
    public synchronized void init(Context context) {
        // The stored application context doubles as the "already started" marker; a null argument
        // leaves it unset, so a later call can still start watching.
        if (appContext != null || context == null) {
            return;
        }
        // The application context is kept because the registered callback lives for the whole
        // process and must not hold an activity.
        appContext = context.getApplicationContext();
        connected = NetworkUtils.isNetworkAvailable(appContext);
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // appContext is already set at this point, so after this early return the manager never
        // watches, later init calls return at once, and connected keeps its first value.
        if (cm == null) {
            LogHelper.w(TAG, "init no ConnectivityManager");
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Any one network with internet becoming available counts as online.
                update(true);
            }

            @Override
            public void onLost(Network network) {
                // another network may still be up
                update(NetworkUtils.isNetworkAvailable(appContext));
            }
        });
    }

    public void addListener(ConnectionListener listener) {
        // Null and an already-registered listener are ignored, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners hear only a change of state, on the thread that reported it.
     */
    private void update(boolean nowConnected) {
        // Example: Wi-Fi is lost while cellular stays up, so onLost passes true, the flag is
        // already true, and no listener is called.
        if (connected == nowConnected) {
            return;
        }
        connected = nowConnected;
        LogHelper.i(TAG, "network connected=" + nowConnected);
        for (ConnectionListener listener : listeners) {
            if (nowConnected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    public interface ConnectionListener {

        void onConnected();

        void onDisconnected();
    }
}
