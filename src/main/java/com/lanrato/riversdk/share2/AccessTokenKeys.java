/*
 * String keys for an access token and the user id it belongs to.
 */
package com.lanrato.riversdk.share2;

public class AccessTokenKeys {
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
}
