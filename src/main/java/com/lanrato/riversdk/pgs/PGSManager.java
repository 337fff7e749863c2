/*
 * Runs the Play Games sign-in flow and keeps its state for the session. initPGSManager stores a
 * PGSAuthHandler and initialises it. getPGSId then signs in and keeps the player id and server
 * auth token in memory. When both are present and no first-login uid exists, it sends a PGS login
 * request whose result sets the bind and login flags. Bind flags persist in shared preferences
 * keyed by player id, while login, failure and profile state live in memory until
 * resetUserInformation clears them.
 */
package com.lanrato.riversdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.Map;

import org.json.JSONObject;

public class PGSManager {
    public static final String TAG = "PGSManager";
    public static final String RIVERSDK_PGS_STORAGE = "RIVERSDK_PGS_STORAGE";
    public static final String SERVER_AUTH_TOKEN = "SERVER_AUTH_TOKEN";
    public static final String PLAYER_ID = "PLAYER_ID";
    /**
     * Set only by initPGSManager; fetchPGSId dereferences it, so initPGSManager must run first.
     */
    private PGSAuthHandler mAuthHandler = null;
    private boolean hasPGSLogin = false;
    /**
     * In-memory copy of the last bind flag read or written; the persisted value lives in
     * preferences.
     */
    private boolean hasPGSIdBind = false;
    /**
     * Set when the login request in handlePGSLogin fails or errors; cleared by
     * resetUserInformation.
     */
    private boolean hasPGSLoginFail = false;
    private JSONObject userProfile = null;
    public String mPlayerId;//存在内存
    /**
     * Server auth token from the last successful sign-in, passed as the game service code to the
     * login request.
     */
    protected String mServerAuthToken;

    public PGSManager() {
    }

    /**
     * 初始化PGS，后续所有操作都在外面初始化后才能调用到PGS相关接口
     *
     * @param context
     * @param authHandler
     */
    public void initPGSManager(Activity context, PGSAuthHandler authHandler) {
        this.mAuthHandler = authHandler;
        // The platform is fixed to Google Play Games; if the web OAuth id resource is missing,
        // later sign-ins end at once in onFailed.
        mAuthHandler.init(context, PlatformInfo.Platform.GOOGLE_PLAY_GAME);
    }

    /**
     * 检查是否配置了com.google.android.gms.games.APP_ID，是PGS功能的必要条件
     *
     * @return true则配置了，false就是没有
     */
    public boolean isConfigPGS() {
        // Reads the APP_ID value from the SDK data bundle; an empty or absent value gives false.
        return StringUtils.isNotEmpty(SDKInformation.getInstance().getDataBundle().getStringData("com.google.android.gms.games.APP_ID"));
    }

    private void handlePGSLogin(final Activity activity, final CompletionCallback callback) {
        // A non-empty first-login uid ends the flow at once, without a login request.
        final String gpUserId = UserInformation.getInstance().getFirstLoginUid();
        LogHelper.i(TAG, "第一次登录的Uid:" + gpUserId);
        if (!StringUtils.isEmpty(gpUserId)) {// 首次登录Uid不为空时直接结束
            if (null != callback) {
                callback.onCompleted();
            }
            return;
        }
        // Only the player id and server auth token are passed; user id, auth code and id token are
        // empty and auto-login is false.
        requestPGSLogin(activity, "", "", "", false, this.mPlayerId, mServerAuthToken, new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                LogHelper.i(TAG, "run on thread-requestBindStatus onSuccess:");
                // The completion callback runs before the bind flags are set, so code reacting to
                // it will not yet see them.
                if (null != callback) {
                    callback.onCompleted();
                }
                // Only the value "1" marks the account as bound; any other or missing value leaves
                // the flags unchanged.
                if ("1".equals(result.get("IS_BIND_PGS"))) {//PGS账号已经绑定
                    setPGSBindFlag(activity, mPlayerId, true);
                    setHasPGSLogin(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure"
                        + ",statusCode:" + statusCode
                        + ",errorMsg:" + errorMsg);
                if (null != callback) {
                    callback.onCompleted();
                }
                setPGSLoginFail(true);
            }

            // Errors are handled like failures: the callback completes, then the failure flag is
            // set.
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure"
                        + ",statusCode:" + statusCode
                        + ",errorMsg:" + errorMsg);
                if (null != callback) {
                    callback.onCompleted();
                }
                setPGSLoginFail(true);
            }
        });
    }

    public void resetUserInformation() {
        // Clears only the in-memory session state; hasPGSIdBind, the player id and the auth token
        // are left as they are.
        this.userProfile = null;
        this.hasPGSLogin = false;
        this.hasPGSLoginFail = false;
    }


    /**
     * PGS 第三方登录流程
     *
     * @param activity
     * @param callback
     */
    public void getPGSId(final Activity activity, final CompletionCallback callback) {
        LogHelper.i(TAG, "run on thread-getPGSId");
        fetchPGSId(activity, callback);
    }

    public boolean isHasPGSIdBind(Context context, String playerId) {
        // Refreshes the cached flag from preferences, using the player id as key and false when it
        // is absent.
        hasPGSIdBind = getBool(context, playerId, false);
        return hasPGSIdBind;
    }

    protected void fetchPGSId(Activity activity, final CompletionCallback listener) {//获取GamesId(ServerAuthToken)、PlayerId
        mAuthHandler.signIn(activity, new PGSAuthHandler.AuthListener<Bundle>() {

            @Override
            public void onSuccess(Bundle params) {
                // A null bundle ends the flow with completion and leaves the stored ids unchanged.
                if (params == null) {
                    LogHelper.e(TAG, "fetchPGSId params is null");
                    if (null != listener) {
                        listener.onCompleted();
                    }
                    return;
                }
                mPlayerId = params.getString(PLAYER_ID);
                mServerAuthToken = params.getString(SERVER_AUTH_TOKEN);
                LogHelper.i(TAG, "fetchPGSIdAuth onSuccess playerId=" + mPlayerId + ",mServerAuthToken:" + mServerAuthToken);

                // Example: a player id with an empty token skips the login request and just
                // completes.
                if (StringUtils.isNotEmpty(mPlayerId) && StringUtils.isNotEmpty(mServerAuthToken)) {//游戏服授权码和PlayerId有效
                    handlePGSLogin(activity, listener);
                } else if (null != listener) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onFailed() {
                // Sign-in failure, business error, cancel and a missing AuthAction all arrive here
                // and simply complete the flow.
                if (null != listener) {
                    listener.onCompleted();
                }
            }
        });
    }


    /**
     * 获取内存中的 playerId
     *
     * @return
     */
    public String getPlayerId() {
        return mPlayerId;
    }

    /**
     * 设置 playerId
     *
     * @param playerId
     */
    public void setPlayerId(String playerId) {

        this.mPlayerId = playerId;
    }

    /**
     * All flags share one preferences file; the key is whatever string the caller gives, here the
     * player id.
     */
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_PGS_STORAGE, key, defaultValue);
    }

    /**
     * 设置是否绑定的标志
     *
     * @param context
     * @param playerId
     * @param bool
     */
    public void setPGSBindFlag(Context context, String playerId, boolean bool) {
        hasPGSIdBind = bool;
        setBool(context, playerId, bool);
    }

    public void setBool(Context context, String key, boolean bool) {
        SharePreferenceUtils.putBoolean(context, RIVERSDK_PGS_STORAGE, key, bool);
    }

    public boolean hasPGSLogin() {
        return hasPGSLogin;
    }

    public void setUserProfile(JSONObject userProfile) {
        this.userProfile = userProfile;
    }

    public JSONObject getUserProfile() {
        return this.userProfile;
    }

    public boolean isHasPGSLoginFail() {
        return hasPGSLoginFail;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setPGSLoginFail(Boolean pgsLoginFail) {
        this.hasPGSLoginFail = pgsLoginFail;
    }

    public void setHasPGSLogin(boolean hasPGSLogin) {
        this.hasPGSLogin = hasPGSLogin;
    }

    /**
     * Signals only that the flow ended, not how; the outcome is read from hasPGSLogin,
     * isHasPGSLoginFail and the bind flag.
     */
    public interface CompletionCallback {
        void onCompleted();
    }

    /**
     * 请求PGS登录
     *
     * @param activity
     * @param gpUserId
     * @param authCode
     * @param idToken
     * @param isAutoLogin
     * @param playerId
     * @param gameServiceCode
     * @param loginCallback
     */
    public void requestPGSLogin(Activity activity, String gpUserId, String authCode, String idToken,
                                boolean isAutoLogin, String playerId, String gameServiceCode, LoginCallback<Map<String, String>> loginCallback) {

    }

    /**
     * 绑定PGS
     *
     * @param activity
     * @param gpUserId
     * @param authCode
     * @param idToken
     * @param isAutoLogin
     * @param playerId
     * @param gameServiceCode
     * @param loginCallback
     */
    public void requestBindPGSId(Activity activity, String gpUserId, String authCode, String idToken,
                                 boolean isAutoLogin, String playerId, String gameServiceCode, LoginCallback<Map<String, String>> loginCallback) {

    }

}
