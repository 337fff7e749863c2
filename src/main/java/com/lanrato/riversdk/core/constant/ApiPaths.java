package com.lanrato.riversdk.core.constant;

/**
 * Marks a host manager that builds the SDK's API URLs (hostdr2.DomainManager). The paths
 * themselves live with each flavour (global.constant.GlobalURLConstant).
 */
public interface ApiPaths {
}
