/*
 * Holds a user's login credentials (user type, uid, timestamp, game token, expiry time) and
 * converts them to and from a flat JSON object whose keys are the KEY_ constants. toJson writes
 * all five fields and fromJson reads the same keys back, so the two must agree on key names. The
 * expired flag lives only in memory: it is neither written nor read, so every instance starts as
 * expired until setExpired changes it.
 */
package com.lanrato.riversdk.auth;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo {
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_UID = "uid";
    public static final String KEY_TIME_STAMP = "timeStamp";
    public static final String KEY_GAME_TOKEN = "gameToken";
    public static final String KEY_EXPIRE_TIME = "expireTime";

    private UserType userType = UserType.NULL_TYPE;
    private String uid;
    private String timeStamp;
    private String gameToken;
    private long expireTime = 0;
    /**
     * Defaults to true and no constructor touches it, so an AuthInfo restored by fromJson also
     * reports expired until setExpired is called.
     */
    private boolean expired = true;

    public AuthInfo(UserType userType,
                    String uid,
                    String gameToken,
                    String timeStamp,
                    long expireTime) {
        this.userType = userType;
        this.uid = uid;
        this.gameToken = gameToken;
        this.timeStamp = timeStamp;
        this.expireTime = expireTime;
    }

    @Deprecated
    public long getExpireTime() {
        return expireTime;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getUid() {
        return uid;
    }

    @Deprecated
    public boolean isExpired() {
        return expired;
    }

    /**
     * The Android org.json put drops a key whose value is null, so a null uid, token or timestamp
     * is left out here, and a later fromJson on this output throws at getString.
     */
    JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(KEY_USER_TYPE, userType.name());
        jSONObject.put(KEY_UID, uid);
        jSONObject.put(KEY_TIME_STAMP, timeStamp);
        jSONObject.put(KEY_GAME_TOKEN, gameToken);
        jSONObject.put(KEY_EXPIRE_TIME, expireTime);
        return jSONObject;
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "originLoginType=" + userType +
                ", uid='" + uid + '\'' +
                ", timeStamp=" + timeStamp +
                ", gameToken='" + gameToken + '\'' +
                ", expireTime=" + expireTime +
                ", isExpired=" + expired +
                '}';
    }

    @Deprecated
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * The four string keys are required and getString throws JSONException when one is missing;
     * expireTime is optional and optLong yields 0 when it is absent, e.g.
     * {"userType":...,"uid":"7","gameToken":"t","timeStamp":"1"} gives expireTime 0.
     */
    public static AuthInfo fromJson(JSONObject jSONObject) throws JSONException {
        UserType userType = UserType.toUserType(jSONObject.getString(KEY_USER_TYPE));
        String uid = jSONObject.getString(KEY_UID);
        String gameToken = jSONObject.getString(KEY_GAME_TOKEN);
        String timeStamp = jSONObject.getString(KEY_TIME_STAMP);
        long expireTime = jSONObject.optLong(KEY_EXPIRE_TIME);
        return new AuthInfo(userType, uid, gameToken, timeStamp, expireTime);
    }

}
