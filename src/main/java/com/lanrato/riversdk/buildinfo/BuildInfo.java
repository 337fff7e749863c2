/*
 * Compile-time constants for a release build: debug off, library package named.
 */
package com.lanrato.riversdk.buildinfo;

public final class BuildInfo {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.lanrato.riversdk.common";
}
