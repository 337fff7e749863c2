package com.lanrato.riversdk.openlimit;

/**
 * Given to PurchaseProxy for an open-limited purchase: while another purchase is still open,
 * the new one is refused instead of replacing it.
 */
public class OpenLimitedConfig {
}
