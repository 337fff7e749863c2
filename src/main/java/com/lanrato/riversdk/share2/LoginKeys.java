/*
 * Upper-case string keys for the logged-in user's id, name, token and secret.
 */
package com.lanrato.riversdk.share2;

public class LoginKeys {
    public final static String LOGIN_USER_ID = "LOGIN_USERID";
    public final static String LOGIN_USER_NAME = "LOGIN_USERNAME";
    public final static String LOGIN_TOKEN = "LOGIN_TOKEN";
    public final static String LOGIN_SECRET = "LOGIN_SECRET";
}
