package com.lanrato.riversdk.core.eventbus.model;

import java.util.Map;

/**
 * The data of the account events (LOGIN, LOGOUT, SWITCH_ACCOUNT): the result code (1 success),
 * a message and the result params.
 */
public class SDKEvent {
    private final int code;
    private final String msg;
    private final Map<String, String> params;

    public SDKEvent(int code, String msg, Map<String, String> params) {
        this.code = code;
        this.msg = msg;
        this.params = params;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "SDKEvent{code=" + code + ", msg=" + msg + ", params=" + params + "}";
    }
}
