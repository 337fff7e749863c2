/*
 * Runs third-party sign-in and sign-out. The auth, delAuth and platformLogout methods send a
 * UserType to a per-platform method. If PlatformInfo does not yet report that platform as
 * configured, the method first sets it up from resources, config maps or cloud settings, then
 * starts an AuthAction through requestAuthApi. The platform's result returns through an
 * AuthListener. Its success handler takes token fields out of the Bundle and passes them to a
 * protected requestServerFor hook, and its cancel handler turns a cancel into a failure with code
 * -1. The one authAction field holds the request in flight, so onActivityResult and dispose reach
 * only that request, and it is cleared as soon as any result arrives. Static helpers read login
 * status, sort UserTypes into third-party or not, pass error messages to a registered
 * LoginErrorCallback and build tracking events.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppSignUtil;
import com.lanrato.riversdk.common.utils.MetaDataUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.LoginErrorCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.EventTracker;
import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.login3.AuthListenerWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Event keys a caller can pass as report's eventKey; report hands the key unchanged to
     * EventTracker.track.
     */
    public static final String DIRECT_LOGIN_EVENTKEY = "dirlogin";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String NORMAL_LOGIN_EVENTKEY = "login";
    public static final String REGISTER_EVENTKEY = "register";
    public static final String FACEBOOK_LOGIN_EVENTKEY = "facebook";
    public static final String TWITTER_LOGIN_EVENTKEY = "twitter";
    public static final String LINE_LOGIN_EVENTKEY = "line";
    public static final String GOOGLE_LOGIN_EVENTKEY = "google";
    public static final String NAVER_LOGIN_EVENTKEY = "naver";
    public static final String HUAWEI_LOGIN_EVENTKEY = "huawei";
    public static final String MIGRATE_CODE_LOGIN_EVENTKEY = "migrate_code";

    private static final String TAG = "LoginManager";

    /**
     * The AuthAction started by the latest requestAuthApi call, or null once any result has
     * arrived; onActivityResult and dispose do nothing while it is null.
     */
    private AuthAction authAction;

    /**
     * Flag values report writes under "errorCode" in its JSON payload.
     */
    public static final int AUTH_FAIL_FLAG = 1;
    public static final int LOGIN_FAIL_FLAG = 2;

    /**
     * Holds no state of its own; the answer comes straight from the UserInformation singleton.
     */
    public static boolean hasLogin() {
        return UserInformation.getInstance().getLoginStatus();
    }

    /**
     * An empty or null message returns at once, so neither the toast nor the error callback fires.
     * Otherwise the toast is optional, and the callback is notified only if the registered LOGIN
     * callback implements LoginErrorCallback.
     */
    public static void toastMsgOrShowGuideDialog(Activity activity, int errorcode, String errorMsg, boolean isUseToastShowMsg) {
        if (StringUtils.isEmpty(errorMsg)) {
            return;
        }

        if (isUseToastShowMsg) {
            ToastUtil.toastByData(activity, errorMsg);
        }
        SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback instanceof LoginErrorCallback) {
            ((LoginErrorCallback) callback).onLoginError(activity, errorcode, errorMsg);
        }
    }

    /**
     * Facebook is the only platform whose caller-supplied Bundle reaches loginWithExtra; every
     * other platform goes through the four-argument requestAuthApi, which substitutes an empty
     * Bundle. The app id is read only while PlatformInfo reports Facebook as not configured.
     */
    protected void requestAuthFacebookApi(Activity activity, int action, Bundle bundle, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.FACEBOOK).isConfigured();
        String facebookAppId;
        if (!isConfigured) {
            // The app id comes from the SDK config map, not from string resources as for Google,
            // Line and Naver.
            facebookAppId = SDKInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID");
            LogHelper.i("LoginManager", "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            // With no app id configured, the listener, if any, gets a failure with code 0 and this
            // returns. The same happens for Google, Twitter and Line.
            if (!StringUtils.isNotEmpty(facebookAppId)) {
                LogHelper.w("LoginManager", "requestAuthFacebookApi facebookAppId is empty!!!!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }

            // Runs only on the unconfigured path; once PlatformInfo reports Facebook as
            // configured, later calls go straight to requestAuthApi.
            PlatformInfo.initFacebook(facebookAppId);
        }

        requestAuthApi(activity, Platform.FACEBOOK, action, bundle, authListener);
    }

    /**
     * The server client id is read from a string resource only while Google is unconfigured, and
     * the same action code is passed through to requestAuthApi.
     */
    protected void requestAuthGoogleApi(Activity activity, int action, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.GOOGLEPLAY).isConfigured();
        if (!isConfigured) {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i("LoginManager", "requestAuthGoogleApi serverClientId=" + serverClientId);
            if (!StringUtils.isNotEmpty(serverClientId)) {
                LogHelper.w("LoginManager", "requestAuthGoogleApi serverClientId is empty!!!!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }

            // The current screen orientation is captured only at init time, along with the client
            // id.
            int orientation = UserInformation.getInstance().getScreenOrientation();
            PlatformInfo.initGooglePlay(serverClientId, orientation);
        }

        requestAuthApi(activity, Platform.GOOGLEPLAY, action, authListener);
    }

    /**
     * Both the consumer key and the secret come from the cloud TwitterSettings for this activity,
     * and both must be non-empty. The log masks the secret.
     */
    private void requestAuthTwitterApi(Activity activity, int action, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.TWITTER).isConfigured();
        if (!isConfigured) {

            TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterSettings(activity);
            String twitterConsumerKey = twitterSettings.getConsumerKey();
            String twitterConsumerSecret = twitterSettings.getConsumerSecret();
            LogHelper.i("LoginManager", "requestAuthTwitterApi consumerKey=" + twitterConsumerKey + " consumerSecret=***");
            // If either value is empty the setup stops; the key alone is not enough.
            if (!StringUtils.isNotEmpty(twitterConsumerKey) || !StringUtils.isNotEmpty(twitterConsumerSecret)) {
                LogHelper.w("LoginManager", "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }

            // debug mode defaults to true when the meta-data is missing
            Object debugModeFromConfig = MetaDataUtil.getMetaData(activity, "RiverSDK.DebugMode");
            boolean isDebug = debugModeFromConfig != null ? (Boolean) debugModeFromConfig : true;
            // The resolved debug flag is the third init argument, after the key and secret.
            PlatformInfo.initTwitter(twitterConsumerKey, twitterConsumerSecret, isDebug);
        }

        requestAuthApi(activity, Platform.TWITTER, action, authListener);
    }

    /**
     * The channel id is read from a string resource; without it Line is never configured and no
     * auth starts.
     */
    private void requestAuthLineApi(Activity activity, int action, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.LINE).isConfigured();
        if (!isConfigured) {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");
            LogHelper.i("LoginManager", "requestAuthLineApi lineChannelId=" + lineChannelId);
            if (!StringUtils.isNotEmpty(lineChannelId)) {
                LogHelper.w("LoginManager", "requestAuthLineApi lineChannelId is empty!!!!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }

            PlatformInfo.initLine(lineChannelId);
        }

        requestAuthApi(activity, Platform.LINE, action, authListener);

    }

    /**
     * Naver is set up from three string resources plus the app's package name. Only the secret is
     * masked in the log.
     */
    private void requestAuthNaverApi(Activity activity, int action, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.NAVER).isConfigured();
        if (!isConfigured) {
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");
            LogHelper.i("LoginManager", "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i("LoginManager", "requestAuthNaverApi clientId=" + clientId);
            LogHelper.i("LoginManager", "requestAuthNaverApi clientSecret=***");

            if (!StringUtils.isNotEmpty(clientId) || !StringUtils.isNotEmpty(cafeId) || !StringUtils.isNotEmpty(clientSecret)) {
                LogHelper.e("LoginManager", "requestAuthNaverApi the params is empty!");
                // As with Facebook, Google, Twitter and Line, missing Naver values are reported to
                // the listener as a failure with code 0. Naver needs all three values: cafe id,
                // client id and client secret.
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }

            // The package name is taken from the application context, not the activity, and is the
            // fourth init value.
            String packageName = AppSignUtil.getPackageName(activity.getApplicationContext());
            PlatformInfo.initNaver(cafeId, clientId, clientSecret, packageName);
        }

        requestAuthApi(activity, Platform.NAVER, action, authListener);
    }

    // action type 0 logs in, 1 logs out
    private void googlePlayAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        // The listener keeps the application context, not the activity, and uses it to read the
        // localized cancel text.
        final Context appContext = activity.getApplicationContext();
        requestAuthGoogleApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                // A cancel becomes a failure with code -1 and the localized r1_user_cancel text,
                // so the callback never sees a separate cancel.
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                // The callback is used without a null check, so googlePlayAuth needs a non-null
                // callback.
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                // Errors are folded into failures, and extractParams is dropped.
                onFailure(errorCode, tipMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                // Bundle.getString gives null for a missing key, and such nulls are passed on to
                // the server hook as they are.
                String serverAuthCode = retBundle.getString("authCode");
                String idToken = retBundle.getString("idToken");
                String uid = retBundle.getString("userId");

                requestServerForGoogle(activity, uid, serverAuthCode, idToken, inAutoLogin, callback);
            }
        });
    }

    /**
     * Sign-out (action 1) for Google. Here the callback may be null, and a success reports code 1
     * with an empty map.
     */
    private void googlePlayDelAuth(Activity activity, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthGoogleApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onSuccess(Bundle extractParams) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                if (callback != null) {
                    // The code is prefixed to the message: code 3 with "denied" reaches the
                    // callback as (3, "[3]denied").
                    errorMsg = "[" + errorcode + "]" + errorMsg;
                    callback.onFailure(errorcode, errorMsg);
                }
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                onFailure(errorCode, tipMsg);
            }
        });
    }

    /**
     * Unlike Google, VK errors reach the callback through onError with the original code; only
     * cancels and failures go to onFailure.
     */
    private void vkAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthVKApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                callback.onError(errorCode, tipMsg);

            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                // The access token and user id are passed in that order to requestServerForVK.
                String accessToken = retBundle.getString("accessToken");
                String vkUserId = retBundle.getString("userId");
                requestServerForVK(activity, accessToken, vkUserId, inAutoLogin, callback);
            }
        });
    }

    /**
     * Empty in this class, so after a VK success the callback is reached only if a subclass
     * overrides this method.
     */
    protected void requestServerForVK(final Activity activity, String vkAccessToken,
                                           String vkUserID, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * DMM follows the same listener pattern as VK: errors go to callback.onError and cancels
     * become failures with code -1.
     */
    private void dmmAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthDMMApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                callback.onError(errorCode, tipMsg);
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                // DMM_UID and DMM_UID_SIGNATURE become the gamesId and gamesIdSignature arguments
                // of requestServerForDMM.
                String dmmUid = retBundle.getString("DMM_UID");
                String dmmUidSignature = retBundle.getString("DMM_UID_SIGNATURE");
                requestServerForDMM(activity, dmmUid, dmmUidSignature, inAutoLogin, callback);
            }
        });
    }

    /**
     * No configuration values are read and there is no failure path; if DMM is unconfigured it is
     * set up with no arguments before the request starts.
     */
    private void requestAuthDMMApi(Activity activity, int actionDmm, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.DMM).isConfigured();
        if (!isConfigured) {
            PlatformInfo.initDMM();
        }

        requestAuthApi(activity, Platform.DMM, actionDmm, authListener);
    }

    /**
     * Empty in this class; a DMM success reaches the callback only through an override.
     */
    protected void requestServerForDMM(final Activity activity, String gamesId,
                                            String gamesIdSignature, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * The VK app id is an integer resource looked up by name, and a result of 0 counts as missing.
     */
    private void requestAuthVKApi(Activity activity, int action, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.VK).isConfigured();
        if (!isConfigured) {
            Context appContext = activity.getApplicationContext();
            int AppId = ResourceUtils.getIntegerId(appContext, "com_vk_sdk_AppId");
            if (AppId == 0) {
                LogHelper.e("LoginManager", "requestAuthVKApi the params is empty!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }
            PlatformInfo.initVK(AppId);
        }

        requestAuthApi(activity, Platform.VK, action, authListener);
    }

    /**
     * Every Twitter failure reaches the callback with code 0, whatever code arrived. A cancel goes
     * to onFailure(-1, "user cancel！") and then to callback.onFailure(0, "user cancel！"), and an
     * error with code 7 also arrives as 0. The cancel text is a fixed literal, not a resource.
     */
    private void twitterAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        requestAuthTwitterApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, "user cancel！");
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(0, errorMsg);
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                onFailure(errorCode, tipMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                // Four values come from the result Bundle: user id, user name, token and secret,
                // passed to the server hook in that order.
                String TwitterUserId = retBundle.getString("LOGIN_USERID");
                String TwitterUserName = retBundle.getString("LOGIN_USERNAME");
                String TwitterToken = retBundle.getString("LOGIN_TOKEN");
                String TwitterSecret = retBundle.getString("LOGIN_SECRET");
                requestServerForTwitter(activity, TwitterUserId, TwitterUserName, TwitterToken, TwitterSecret, inAutoLogin, callback);
            }
        });
    }

    /**
     * Empty in this class; the callback is reached after a Twitter success only through an
     * override.
     */
    protected void requestServerForTwitter(final Activity activity, String twitterUserID,
                                                String twitterUserName, String token, String secret, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * Line login. Errors reach the callback through onError with their own code, and cancels
     * become failures with code -1.
     */
    private void lineAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthLineApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                callback.onError(errorCode, tipMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                // The server hook takes the user id before the access token, the reverse of the
                // order they are read here.
                String access_token = retBundle.getString("accessToken");
                String userId = retBundle.getString("userId");

                requestServerForLine(activity, userId, access_token, inAutoLogin, callback);
            }
        });
    }

    /**
     * Line sign-out (action 1). This mirrors googlePlayDelAuth: a null callback is allowed,
     * success is (1, empty map) and failures get the "[code]" prefix.
     */
    private void lineDelAuth(Activity activity, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthLineApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onSuccess(Bundle extractParams) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                if (callback != null) {
                    errorMsg = "[" + errorcode + "]" + errorMsg;
                    callback.onFailure(errorcode, errorMsg);
                }

            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                onFailure(errorCode, tipMsg);
            }
        });
    }

    /**
     * Empty in this class; the callback is reached after a Line success only through an override.
     */
    protected void requestServerForLine(final Activity activity, String userId,
                                             String accessToken, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * Naver login sends only the access token to the server hook; errors go to callback.onError.
     */
    private void naverAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthNaverApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                callback.onError(errorCode, tipMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                String accessToken = retBundle.getString("accessToken");
                requestServerForNaver(activity, accessToken, inAutoLogin, callback);
            }
        });
    }

    /**
     * Naver sign-out with action 1. The callback may be null, success is (1, empty map) and
     * failures are prefixed like "[code]message".
     */
    private void naverDelAuth(Activity activity, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthNaverApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                ResourceUtils.getString(appContext, "r1_user_cancel");
                // Sends the localized cancel text as a failure with code -1, which onFailure then
                // prefixes to "[-1]…".
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onSuccess(Bundle extractParams) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }

            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                if (callback != null) {
                    errorMsg = "[" + errorcode + "]" + errorMsg;
                    callback.onFailure(errorcode, errorMsg);
                }
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                onFailure(errorCode, tipMsg);
            }
        });
    }

    /**
     * Empty in this class; the callback is reached after a Naver success only through an override.
     */
    protected void requestServerForNaver(final Activity activity, String accessToken, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * Huawei login with the same listener pattern as Naver: cancel becomes -1, and errors keep
     * their code through onError.
     */
    private void huaweiAuth(final Activity activity, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthHuaweiApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                callback.onError(errorCode, tipMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                // Four values go to the hook in this order: timestamp, player id, player level and
                // player signature.
                String ts = retBundle.getString("ts");
                String playerID = retBundle.getString("playerId");
                String playerLevel = retBundle.getString("playerLevel");
                String playerSSign = retBundle.getString("playerSign");
                requestServerForHuawei(activity, ts, playerID, playerLevel, playerSSign, inAutoLogin, callback);
            }
        });
    }

    /**
     * The Huawei app id comes from the SDK data bundle, not the config map used for Facebook.
     */
    private void requestAuthHuaweiApi(Activity activity, int action, AuthListener<Bundle> authListener) {
        boolean isConfigured = PlatformInfo.configs.get(Platform.HUAWEI).isConfigured();
        if (!isConfigured) {
            String HuaweiappId = SDKInformation.getInstance().getDataBundle().getStringData("com.huawei.hms.client.appid");
            if (!StringUtils.isNotEmpty(HuaweiappId)) {
                LogHelper.e("LoginManager", "requestAuthHuaweiApi the params is empty!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
                return;
            }
            PlatformInfo.initHuawei(HuaweiappId);
        }

        requestAuthApi(activity, Platform.HUAWEI, action, authListener);
    }

    /**
     * Empty in this class; the callback is reached after a Huawei success only through an
     * override.
     */
    protected void requestServerForHuawei(final Activity activity, final String ts,
                                               final String playerId, final String playerLevel, final String playerSSign, final boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * Not called anywhere in this class, and its body is empty.
     */
    public void requestServerForPlayGames(final Activity activity, String googleUserID,
                                               String serverAuthCode, String idToken, boolean inAutoLogin, String PlayGamesUserID, String PlayGamesAuthCode,
                                               final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * The overloads chain: no Bundle gives an empty Bundle, and no inAutoLogin gives false, before
     * the five-argument dispatcher runs.
     */
    protected void auth(Activity activity, final UserType type,
                        final LoginCallback<Map<String, String>> callback) {
        auth(activity, type, new Bundle(), callback);
    }

    protected void auth(Activity activity, final UserType type, Bundle bundle,
                        final LoginCallback<Map<String, String>> callback) {
        auth(activity, type, false, bundle, callback);
    }

    /**
     * Only eight types start an auth. Any other type, such as NORMAL_TYPE or MIGRATE_CODE, matches
     * no case, so nothing runs and the callback is never called. A null type makes the enum switch
     * throw NullPointerException. The bundle is used only for Facebook.
     */
    protected void auth(Activity activity, final UserType type, boolean inAutoLogin,
                        Bundle bundle, final LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "auth activity=" + activity + " type=" + type + " inAutoLogin=" + inAutoLogin + " bundle=" + bundle + " callback=" + callback);
        switch (type) {
            case FACEBOOK_TYPE:
                facebookAuth(activity, inAutoLogin, bundle, callback);
                break;
            case GOOGLE_TYPE:
                googlePlayAuth(activity, inAutoLogin, callback);
                break;
            case LINE_TYPE:
                lineAuth(activity, inAutoLogin, callback);
                break;
            case TWITTER_TYPE:
                twitterAuth(activity, inAutoLogin, callback);
                break;
            case NAVER_TYPE:
                naverAuth(activity, inAutoLogin, callback);
                break;
            case HUAWEI_TYPE:
                huaweiAuth(activity, inAutoLogin, callback);
                break;
            case DMM_TYPE:
                dmmAuth(activity, inAutoLogin, callback);
                break;
            case VK_TYPE:
                vkAuth(activity, inAutoLogin, callback);
                break;
        }
    }

    /**
     * The access token and user id come from the result Bundle, and the literal string
     * "businessToken" is passed as the businessToken argument.
     */
    private void facebookAuth(final Activity activity, final boolean inAutoLogin, Bundle bundle, final LoginCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthFacebookApi(activity, 0, bundle, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int errorcode, String errorMsg) {
                callback.onFailure(errorcode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                // Errors are reported as plain failures, so extractParams never reaches the
                // callback.
                onFailure(errorCode, tipMsg);
            }

            @Override
            public void onSuccess(Bundle retBundle) {
                String accessToken = retBundle.getString("accessToken");
                String facebookUserId = retBundle.getString("userId");
                requestServerForFacebook(activity, facebookUserId, accessToken, "businessToken", inAutoLogin, callback);
            }
        });
    }

    /**
     * A null type and the four types listed first give false. Every other type gives true through
     * the default branch, including any type not named here.
     */
    public static boolean isThirdPlatLogin(UserType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case NULL_TYPE:
            case NORMAL_TYPE:
            case ANYNOMOUS_TYPE:
            case MIGRATE_CODE:
                return false;
            case FACEBOOK_TYPE:
            case GOOGLE_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case DMM_TYPE:
            case HUAWEI_TYPE:
            case VK_TYPE:
            default:
                return true;
        }
    }

    /**
     * Only Google and Line report back through the callback. Facebook, Twitter, Naver, Huawei and
     * VK start action 1 with a null listener, so their results go nowhere here. DMM and other
     * types do nothing, and a null type throws from the switch.
     */
    protected void delAuth(Activity activity, final UserType type,
                           final LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "delAuth activity=" + activity + " type=" + type + " callback=" + callback);
        switch (type) {
            case FACEBOOK_TYPE:
                // Facebook sign-out still needs a Bundle, so an empty one is passed.
                requestAuthFacebookApi(activity, 1, new Bundle(), null);
                break;
            case GOOGLE_TYPE:
                googlePlayDelAuth(activity, callback);
                break;
            case TWITTER_TYPE:
                requestAuthTwitterApi(activity, 1, null);
                break;
            case LINE_TYPE:
                lineDelAuth(activity, callback);
                break;
            case NAVER_TYPE:
                requestAuthNaverApi(activity, 1, null);
                break;
            case HUAWEI_TYPE:
                requestAuthHuaweiApi(activity, 1, null);
                break;
            case VK_TYPE:
                requestAuthVKApi(activity, 1, null);
                break;
        }
    }

    /**
     * Empty in this class; after a Google success the callback is reached only through an
     * override.
     */
    protected void requestServerForGoogle(final Activity activity, String googleUserID,
                                               String serverAuthCode, String idToken, boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * Empty in this class; after a Facebook success the callback is reached only through an
     * override.
     */
    protected void requestServerForFacebook(final Activity activity, String facebookUserID,
                                                 String facebookAccessToken, String businessToken, boolean inAutoLogin, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * Not called anywhere in this class, and its body is empty.
     */
    protected void requestServerLogoutFacebook(final Activity activity, final LoginCallback<Map<String, String>> callback) {
    }

    /**
     * The context is cast to Activity before the switch, so any non-null context that is not an
     * Activity throws ClassCastException, even for types that need no platform call.
     */
    public void platformLogout(Context context, final UserType type, final LoginCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout context=" + context + " userType=" + type + " callback=" + callback);
        // One empty map is shared by every success reported from this method.
        HashMap<String, String> nullParams = new HashMap<String, String>();
        Activity activity = (Activity) context;
        switch (type) {
            case FACEBOOK_TYPE:
            case TWITTER_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
            case VK_TYPE:
                // For these five types, delAuth gives the platform no listener, so success (1,
                // empty map) is reported right after sign-out starts, without waiting for its
                // result.
                delAuth(activity, type, callback);
                if (callback != null) {
                    callback.onSuccess(1, nullParams);
                }
                break;
            case GOOGLE_TYPE:
            case LINE_TYPE:
                // these report the result through the callback themselves
                delAuth(activity, type, callback);
                break;
            default:
                // Types with no platform sign-out, such as DMM or NORMAL_TYPE, report success
                // straight away.
                if (callback != null) {
                    callback.onSuccess(1, nullParams);
                }
                break;
        }
    }

    /**
     * Sends a "third_auth" login-status event whose only field is the type's string form; a null
     * type throws from toString.
     */
    protected void trackAuth(UserType userType) {
        Map<String, Object> dataParams = new HashMap<String, Object>();
        dataParams.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", dataParams);
    }

    /**
     * Same shape as trackAuth but under the "request_login_api" status.
     */
    protected void trackRequestLogin(UserType userType) {
        Map<String, Object> dataParams = new HashMap<String, Object>();
        dataParams.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api", dataParams);
    }

    /**
     * Used by every platform except Facebook, so their actions always get an empty argument
     * Bundle.
     */
    private void requestAuthApi(Activity activity, Platform platform, int actionType, AuthListener<Bundle> authListener) {
        requestAuthApi(activity, platform, actionType, new Bundle(), authListener);
    }

    // Starts the platform auth; the running action is released as soon as any result arrives.
    private void requestAuthApi(Activity activity, Platform platform, int actionType, Bundle arguments, final AuthListener<Bundle> authListener) {
        // Each call replaces the field, so an action started earlier can no longer be reached by
        // onActivityResult or dispose.
        authAction = new AuthAction();
        authAction.setPlatform(platform)
                .setAuthListener(new AuthListenerWrapper(UserType.toUserType(platform), authListener) {
                    @Override
                    public void onCancel() {
                        // The field is cleared before the result is forwarded. If a listener
                        // starts a new auth while handling the result, the new action is not wiped
                        // out afterwards.
                        authAction = null;
                        super.onCancel();
                    }

                    @Override
                    public void onError(int errorCode, String tipMsg, Map<String, String> extractParams) {
                        authAction = null;
                        super.onError(errorCode, tipMsg, extractParams);
                    }

                    @Override
                    public void onFailure(int errorCode, String tipMsg) {
                        authAction = null;
                        super.onFailure(errorCode, tipMsg);
                    }

                    @Override
                    public void onSuccess(Bundle extractParams) {
                        authAction = null;
                        super.onSuccess(extractParams);
                    }
                })
                .loginWithExtra(activity, actionType, arguments);
    }

    /**
     * The host must forward its activity results here for platform sign-in flows to finish; while
     * no action is pending, the result is ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authAction != null) {
            authAction.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The pending action is disposed but the field is not cleared, so a later onActivityResult
     * would still reach it.
     */
    public void dispose(Context context) {
        if (authAction != null) {
            authAction.dispose(context);
        }
    }

    /**
     * Seven fields go into the payload: the message, the flag as errorCode, the user id, the game
     * id and game code from the config map, the user agent under packageName, and the login
     * account.
     */
    public static void report(Context context, int flag, String eventKey, String msg) {
        LogHelper.i(TAG, "report context=" + context + " flag=" + flag + " eventKey=" + eventKey + " msg=" + msg);
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String packagename = SDKInformation.getInstance().getUserAgent();
        JSONObject object = new JSONObject();
        try {
            object.put("msg", msg);
            object.put("errorCode", flag);
            object.put("userId", userId);
            object.put("gameId", gameId);
            object.put("gameCode", gameCode);
            object.put("packageName", packagename);
            object.put("loginAccount", loginAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event key is passed through as given, so any string is accepted, not only the
        // constants above.
        EventTracker.track(context, eventKey, object.toString());
    }
}
