package com.lanrato.riversdk.core.constant;

/**
 * Base of a flavour's constants class (global.constant.GlobalSDKConstant).
 */
public class SdkConstants {
}
