package com.lanrato.riversdk.dmm;

/**
 * Desc : 用来描述一些常量数据，包括Key、TagName等...
 */
public class DmmConstants {
    /**
     * DMM模式UID KEY
     */
    public static final String UID_KEY = "DMM_UID";

    /**
     * DMM模式UID Signature KEY
     */
    public static final String UID_SIGNATURE_KEY = "DMM_UID_SIGNATURE";

}
