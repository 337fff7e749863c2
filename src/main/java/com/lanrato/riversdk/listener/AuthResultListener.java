package com.lanrato.riversdk.listener;

/**
 * The AuthListener under the name PGSAuthHandler imports, since that class declares its own
 * nested AuthListener. It adds nothing.
 */
public interface AuthResultListener<T> extends AuthListener<T> {
}
