package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last successful server reply for one login type, kept so that a login can be answered from
 * it when the network fails. loginUniqueId is the platform's id for the user (account, email,
 * platform user id, or the gpId for a guest).
 */
public class LoginCache {

    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_LOGIN_UNIQUE_ID = "loginUniqueId";
    private static final String KEY_LOGIN_RESULT = "loginResult";

    private final UserType loginType;
    private final String loginUniqueId;
    private final JSONObject loginResult;

    private LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult) {
        this.loginType = loginType;
        this.loginUniqueId = loginUniqueId;
        this.loginResult = loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    /**
     * The whole reply: result, msg and the data object.
     */
    public JSONObject getLoginResult() {
        return loginResult;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_LOGIN_TYPE, loginType.toString())
                .put(KEY_LOGIN_UNIQUE_ID, loginUniqueId == null ? "" : loginUniqueId)
                .put(KEY_LOGIN_RESULT, loginResult);
    }

    static LoginCache fromJson(JSONObject json) throws JSONException {
        return new LoginCache(UserType.toUserType(json.getString(KEY_LOGIN_TYPE)),
                json.optString(KEY_LOGIN_UNIQUE_ID), json.getJSONObject(KEY_LOGIN_RESULT));
    }

    public static class Builder {
        private UserType loginType;
        private String loginUniqueId;
        private JSONObject loginResult;

        public Builder setLoginType(UserType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId) {
            this.loginUniqueId = loginUniqueId;
            return this;
        }

        public Builder setLoginResult(JSONObject loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public LoginCache build() {
            return new LoginCache(loginType, loginUniqueId, loginResult);
        }
    }
}
