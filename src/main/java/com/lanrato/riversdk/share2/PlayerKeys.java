/*
 * String keys for player id, signature, timestamp and level; the timestamp key is just ts.
 */
package com.lanrato.riversdk.share2;

public class PlayerKeys {
    public static final String PLAYER_ID = "playerId";
    public static final String PLAYER_SIGN = "playerSign";
    public static final String TIMESTAMP = "ts";
    public static final String PLAYER_LEVEL = "playerLevel";
}
