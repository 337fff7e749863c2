package com.lanrato.riversdk.core.util;

/**
 * Whether a failed purchase may show the billing error dialog. Set at init from the
 * showBillingErrorDialog setting (OtherInitTask).
 */
public final class BillingErrorDialogSwitch {

    private static volatile boolean enabled;

    private BillingErrorDialogSwitch() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
