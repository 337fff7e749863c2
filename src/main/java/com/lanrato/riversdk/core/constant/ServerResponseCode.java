package com.lanrato.riversdk.core.constant;

/**
 * Base of a flavour's server response codes (global.constant.GlobalServerResponseCode).
 */
public interface ServerResponseCode {
}
