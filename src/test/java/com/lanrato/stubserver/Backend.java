package com.lanrato.stubserver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Test-side view of what the running backend stand-in recorded.
 */
public final class Backend {

    private Backend() {
    }

    /** The orders it issued, oldest first: their data (orderId, productId ...), store and delivered. */
    public static List<Map<String, Object>> orders() throws Exception {
        Field running = BackendStandIn.class.getDeclaredField("running");
        running.setAccessible(true);
        return ((BackendStandIn) running.get(null)).orders.issued();
    }
}
