/*
 * Single string key for an access token, with the same value as in the other key classes.
 */
package com.lanrato.riversdk.share2;

public class TokenKey {
    public static final String ACCESS_TOKEN = "accessToken";
}
