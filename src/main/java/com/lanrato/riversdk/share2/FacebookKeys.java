/*
 * String keys for Facebook login, sharing and invite results, plus two init parameter keys.
 */
package com.lanrato.riversdk.share2;

public class FacebookKeys {
    //fb login
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String BUSINESS_TOKEN = "businessToken";
    public static final String POST_ID = "postId";
    /**
     * Same value as USER_ID in AccessTokenKeys and SessionKeys, so maps keyed by either class line
     * up.
     */
    public static final String USER_ID = "userId";
    public static final String NAME = "name";
    public static final String MSG = "msg";
    public static final String PICTURE = "picture";
    public static final String FRIENDS_ID = "friendsId";
    public static final String INVITE_TOKEN = "inviteToken";
    public static final String PERMISSIONS = "permissions";
    public static final String FBID = "fbid";
    public static final String REQUEST = "request";
    public static final String EXPIRATION = "expiration";
    // fb initParams
    public final static String FB_EXTEND_PERMISSIONS = "FB_EXTEND_PERMISSIONS";
    /**
     * The stored key has no underscore inside LOGINBEHAVIOR, unlike the constant name, so lookups
     * must use this constant.
     */
    public static final String FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";

}
