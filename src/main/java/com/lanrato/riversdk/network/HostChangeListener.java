/*
 * Callback that receives the new host string when a host change is reported.
 */
package com.lanrato.riversdk.network;

public interface HostChangeListener {
    void onHostChanged(String host);
}
