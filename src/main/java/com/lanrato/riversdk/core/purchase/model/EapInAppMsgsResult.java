package com.lanrato.riversdk.core.purchase.model;

/**
 * Result of showing the store's in-app messages. The code is the SDK's: 0 nothing was shown,
 * 1 a message was shown, 2 the user chose in a message to go to the game's store.
 */
public class EapInAppMsgsResult {

    private final int code;

    public EapInAppMsgsResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
