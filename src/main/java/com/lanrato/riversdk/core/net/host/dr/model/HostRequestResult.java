/*
 * Holds the outcome of one request to a host: the host, path, success flag and message given to
 * the constructor, plus an IP derived from the host.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.hostdr.HostParser;

public class HostRequestResult {
    private String host;
    private String path;
    private String ip;
    private boolean successful;
    private String message;
    private Exception error;

    public HostRequestResult(String host, String path, boolean isSuccessful, String message) {
        this.host = host;
        this.path = path;
        // The IP is computed once, here, from the host string, so it always matches the host this
        // result was built with.
        this.ip = HostParser.parseIp(host);
        this.successful = isSuccessful;
        this.message = message;
    }

    public Exception getError() {
        return this.error;
    }

    public String getHost() {
        return this.host;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPath() {
        return this.path;
    }

    public String getIp() {
        return this.ip;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    /**
     * Only host, path and the success flag are printed; ip, message and error are left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HostRequestResult");
        sb.append("{");
        sb.append("host=");
        sb.append(this.host);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", isSuccessful=");
        sb.append(this.successful);
        sb.append('}');
        return sb.toString();
    }
}
