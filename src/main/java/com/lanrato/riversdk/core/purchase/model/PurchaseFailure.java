package com.lanrato.riversdk.core.purchase.model;

/**
 * Why the store did not consume or acknowledge a purchase: the store's code and message.
 */
public class PurchaseFailure {

    private final int code;
    private final String msg;

    public PurchaseFailure(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PurchaseFailure{code=" + code + ", msg=" + msg + "}";
    }
}
