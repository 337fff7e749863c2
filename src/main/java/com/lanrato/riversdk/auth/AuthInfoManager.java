/*
 * Persists a single AuthInfo as its JSON text through LoginDao, reads it back, and clears it. Each
 * call builds a fresh LoginDao, so these static helpers hold no state of their own.
 */
package com.lanrato.riversdk.auth;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.login2.LoginDao;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoManager {
    private static final String TAG = "AuthInfoManager";

    /**
     * 将授权信息写入缓存
     */
    public static void updateCacheToken(Context context, AuthInfo authInfo) {
        // authInfo must be non-null: it is dereferenced here, before the try block that absorbs
        // serialization and storage errors.
        LogHelper.d(TAG, "updateCacheToken uid:" + authInfo.getUid());
        try {
            JSONObject jsonObject = authInfo.toJson();
            new LoginDao().setAuthToken(context, jsonObject.toString());
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    /**
     * 读取缓存的授权信息，没有或解析失败时返回 null
     */
    public static AuthInfo loadCachedAuthInfo(Context context) {
        String authToken = new LoginDao().getAuthToken(context);
        // A missing or empty value and text that fails to parse as JSON both end in null, so
        // callers only need a null check.
        if (StringUtils.isNotEmpty(authToken)) {
            LogHelper.d(TAG, "loadCachedAuthToken current authToken exist!");
            try {
                return AuthInfo.fromJson(new JSONObject(authToken));
            } catch (JSONException e) {
                LogHelper.exception(TAG, e);
            }
        }
        return null;
    }

    public static void clearAuthInfo(Context context) {
        LogHelper.d(TAG, "clearAuthInfo");
        new LoginDao().clearAuthToken(context);
    }
}
