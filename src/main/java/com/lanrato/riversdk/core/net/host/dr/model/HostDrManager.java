package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.network.HostChangeListener;

/**
 * A host disaster-recovery manager: gives the API host (SLD) and brand host in use, builds the
 * request URLs on them, and tells listeners when the API host changes.
 */
public interface HostDrManager {

    /**
     * The API host in use, e.g. "example.com".
     */
    String getSld();

    String getBrandHost();

    /**
     * "https://" + domain of the function + "." + host + "/".
     */
    String getUrl(int function);

    /**
     * getUrl(function) followed by api.
     */
    String getUrl(int function, String api);

    void addListener(HostChangeListener listener);

    void removeListener(HostChangeListener listener);
}
