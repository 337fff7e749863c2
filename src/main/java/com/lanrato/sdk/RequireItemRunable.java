package com.lanrato.sdk;

import java.util.List;

/**
 * Asks the SDK for the prices of the game's items; SqUtil runs it on the UI thread.
 */
public class RequireItemRunable implements Runnable {

    private final List<String> itemIds;

    public RequireItemRunable(List<String> itemIds) {
        this.itemIds = itemIds;
    }

    @Override
    public void run() {
        SqUtil.uiRequireItemPrice(itemIds);
    }
}
