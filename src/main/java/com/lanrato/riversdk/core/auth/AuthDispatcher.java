/*
 * getInstance gives one shared dispatcher. loginWithExtra routes by platform: GOOGLEPLAY goes to
 * GoogleLoginActivity, and the action is remembered in pendingAction until handleActivityResult or
 * dispose clears it. Every other platform calls its SDK directly, and the SDK callback fills a
 * Bundle reported through onSignedIn or onCancelled. Any of these reports skips a null listener.
 * Settings such as serverClientId and webOauthId are read from PlatformInfo.configs at call time,
 * so the matching PlatformInfo init must run first.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dmm.games.sdk.DmmGamesSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.PlayGames;
import com.huawei.hms.jos.games.Games;
import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.dmm.DmmConstants;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;
import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.share2.AccessTokenKeys;
import com.lanrato.riversdk.share2.FacebookKeys;
import com.lanrato.riversdk.share2.LoginKeys;
import com.lanrato.riversdk.share2.PlayerKeys;
import com.lanrato.riversdk.share2.SessionKeys;
import com.lanrato.riversdk.share2.TokenKey;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.navercorp.nid.NaverIdLoginSDK;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.api.sdk.VK;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an AuthAction to the sign-in SDK of the platform it names and reports the outcome to the
 * action's listener. Function 1 signs out (always a success with an empty Bundle); any other
 * function signs in, the Bundle carrying the keys LoginManager and PGSManager read. Google's
 * sign-in runs in GoogleLoginActivity, so its outcome arrives through handleActivityResult.
 */
public class AuthDispatcher {

    private static final String TAG = "AuthDispatcher";

    /**
     * Used only for platforms other than GOOGLEPLAY. For Google the function number is handed to
     * GoogleLoginActivity, so a Google sign-out also runs through that activity.
     */
    private static final int FUNCTION_LOGOUT = 1;

    // the keys PGSManager reads
    private static final String PGS_PLAYER_ID = "PLAYER_ID";
    private static final String PGS_SERVER_AUTH_TOKEN = "SERVER_AUTH_TOKEN";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * dispatcher.
     */
    private static volatile AuthDispatcher instance;

    /**
     * The action whose Google sign-in (or sign-out) activity is open.
     */
    private AuthAction pendingAction;

    private AuthDispatcher() {
    }

    public static AuthDispatcher getInstance() {
        if (instance == null) {
            synchronized (AuthDispatcher.class) {
                if (instance == null) {
                    instance = new AuthDispatcher();
                }
            }
        }
        return instance;
    }

    public void init(Context context, AuthAction action) {
        LogHelper.i(TAG, "init platform=" + action.getPlatform());
        // Only Play Games needs setting up before sign-in. Other platforms are a no-op here apart
        // from the log.
        if (action.getPlatform() == PlatformInfo.Platform.GOOGLE_PLAY_GAME) {
            // Uses the application context, so the activity isn't kept by Play Games.
            PlayGames.initialize(context.getApplicationContext());
        }
    }

    public void login(Activity activity, int function, AuthAction action) {
        // With an empty extra, Facebook sign-in asks only for public_profile.
        loginWithExtra(activity, function, new Bundle(), action);
    }

    public void loginWithExtra(Activity activity, int function, Bundle extra, final AuthAction action) {
        final PlatformInfo.Platform platform = action.getPlatform();
        LogHelper.i(TAG, "loginWithExtra platform=" + platform + " function=" + function + " extra=" + extra);
        // May be null. Each report below checks for that before calling it.
        final AuthListener listener = action.getAuthListener();
        // Checked before the function, so both sign-in and sign-out for GOOGLEPLAY go to the
        // activity and report through handleActivityResult.
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            startGoogleLogin(activity, function, action);
        } else if (function == FUNCTION_LOGOUT) {
            // Success is reported as soon as signOut returns, for every platform, including those
            // signOut does nothing for.
            signOut(platform);
            if (listener != null) {
                listener.onSuccess(new Bundle());
            }
        } else {
            // The outcome reaches the listener later, from the SDK's callback, except for
            // unsupported platforms, which fail at once.
            signIn(activity, platform, extra, listener);
        }
    }

    private void startGoogleLogin(Activity activity, int function, AuthAction action) {
        // Set by initGooglePlay(serverClientId, orientation). If that wasn't called, getString
        // gives null, and the null is passed on as the extra.
        String serverClientId = PlatformInfo.configs.get(PlatformInfo.Platform.GOOGLEPLAY).getParams()
                .getString("serverClientId");
        Intent intent = new Intent(activity, GoogleLoginActivity.class)
                .putExtra(GoogleLoginActivity.EXTRA_FUNCTION, function)
                .putExtra(GoogleLoginActivity.EXTRA_SERVER_CLIENT_ID, serverClientId);
        // Set before the activity starts so handleActivityResult can match its result. A second
        // Google login replaces the earlier action, whose result is then ignored.
        pendingAction = action;
        // The activity's onActivityResult must pass this result, with the same action object, to
        // handleActivityResult.
        activity.startActivityForResult(intent, GoogleLoginApi.LOGIN_BASE_CODE);
    }

    private void signOut(PlatformInfo.Platform platform) {
        switch (platform) {
            case FACEBOOK:
                LoginManager.getInstance().logOut();
                break;
            case TWITTER:
                new TwitterAuthClient().logout();
                break;
            case LINE:
                LineLoginApi.logout();
                break;
            case NAVER:
                NaverIdLoginSDK.logout();
                break;
            case HUAWEI:
                Games.signOut();
                break;
            case VK:
                VK.logout();
                break;
            // Platforms without a sign-out call here, such as KAKAO, DMM or GOOGLE_PLAY_GAME, have
            // nothing signed out.
            default:
                break;
        }
    }

    private void signIn(Activity activity, PlatformInfo.Platform platform, Bundle extra, final AuthListener listener) {
        // One Bundle per sign-in, filled only by the success callback. It is final so the
        // anonymous callbacks can write to it.
        final Bundle result = new Bundle();
        switch (platform) {
            case FACEBOOK:
                List<String> permissions = new ArrayList<>();
                permissions.add("public_profile");
                // extra may be null. user_friends is requested only when FB_EXTEND_PERMISSIONS is
                // true, so a missing flag gives just public_profile.
                if (extra != null && extra.getBoolean(FacebookKeys.FB_EXTEND_PERMISSIONS, false)) {
                    permissions.add("user_friends");
                }
                LoginManager.getInstance().logIn(activity, permissions, new LoginManager.Callback() {
                    @Override
                    public void onSuccess(String accessToken, String userId) {
                        result.putString(FacebookKeys.ACCESS_TOKEN, accessToken);
                        result.putString(FacebookKeys.USER_ID, userId);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case TWITTER:
                new TwitterAuthClient().authorize(activity, new TwitterAuthClient.Callback() {
                    @Override
                    public void onSuccess(String userId, String userName, String token, String secret) {
                        result.putString(LoginKeys.LOGIN_USER_ID, userId);
                        result.putString(LoginKeys.LOGIN_USER_NAME, userName);
                        result.putString(LoginKeys.LOGIN_TOKEN, token);
                        result.putString(LoginKeys.LOGIN_SECRET, secret);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case LINE:
                LineLoginApi.login(activity, new LineLoginApi.Callback() {
                    @Override
                    public void onSuccess(String userId, String accessToken) {
                        result.putString(SessionKeys.USER_ID, userId);
                        result.putString(SessionKeys.ACCESS_TOKEN, accessToken);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case NAVER:
                NaverIdLoginSDK.authenticate(activity, new NaverIdLoginSDK.Callback() {
                    @Override
                    public void onSuccess(String accessToken) {
                        result.putString(TokenKey.ACCESS_TOKEN, accessToken);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case HUAWEI:
                Games.signIn(activity, new Games.Callback() {
                    @Override
                    public void onSuccess(String playerId, String playerLevel, String playerSign, String ts) {
                        result.putString(PlayerKeys.PLAYER_ID, playerId);
                        result.putString(PlayerKeys.PLAYER_LEVEL, playerLevel);
                        result.putString(PlayerKeys.PLAYER_SIGN, playerSign);
                        result.putString(PlayerKeys.TIMESTAMP, ts);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case VK:
                VK.login(activity, new VK.Callback() {
                    @Override
                    public void onSuccess(String userId, String accessToken) {
                        result.putString(AccessTokenKeys.USER_ID, userId);
                        result.putString(AccessTokenKeys.ACCESS_TOKEN, accessToken);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case DMM:
                // DMM sign-in means fetching the user id and its signature. Both are stored under
                // DmmConstants keys.
                DmmGamesSdk.getUserId(activity, new DmmGamesSdk.Callback() {
                    @Override
                    public void onSuccess(String userId, String signature) {
                        result.putString(DmmConstants.UID_KEY, userId);
                        result.putString(DmmConstants.UID_SIGNATURE_KEY, signature);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            case GOOGLE_PLAY_GAME:
                // Set by PlatformInfo.setWebOauthId. If that wasn't called, a null is handed to
                // PlayGames.signIn.
                String webOauthId = PlatformInfo.configs.get(PlatformInfo.Platform.GOOGLE_PLAY_GAME).getParams()
                        .getString("webOauthId");
                PlayGames.signIn(activity, webOauthId, new PlayGames.Callback() {
                    @Override
                    public void onSuccess(String playerId, String serverAuthCode) {
                        result.putString(PGS_PLAYER_ID, playerId);
                        // The server auth code goes under SERVER_AUTH_TOKEN, the key PGSManager
                        // reads.
                        result.putString(PGS_SERVER_AUTH_TOKEN, serverAuthCode);
                        onSignedIn(listener, result);
                    }

                    @Override
                    public void onCancel() {
                        onCancelled(listener);
                    }
                });
                break;
            default:
                // Reached for KAKAO, ONESTORE, SAMSUNG and AMAZON, and for GOOGLEPLAY, which
                // loginWithExtra never sends here.
                LogHelper.w(TAG, "signIn unsupported platform=" + platform);
                if (listener != null) {
                    // Reported at once with code 0, since no SDK callback will come.
                    listener.onFailure(0, platform + " sign-in unsupported");
                }
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void onSignedIn(AuthListener listener, Bundle result) {
        // Only key names are logged, so tokens and secrets stay out of the log.
        LogHelper.i(TAG, "onSignedIn keys=" + result.keySet());
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    private void onCancelled(AuthListener listener) {
        LogHelper.i(TAG, "onCancelled");
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Completes a Google sign-in or sign-out from GoogleLoginActivity's result; other results, and
     * results for another action, are ignored.
     */
    @SuppressWarnings("unchecked")
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction action) {
        // Compared by identity, so the action must be the same object given to loginWithExtra.
        // Results with other request codes return untouched, so every activity result can be
        // forwarded here.
        if (requestCode != GoogleLoginApi.LOGIN_BASE_CODE || action != pendingAction) {
            return;
        }
        // Cleared before reporting, so a repeated result for the same action is ignored.
        pendingAction = null;
        LogHelper.i(TAG, "handleActivityResult resultCode=" + resultCode);
        AuthListener listener = action.getAuthListener();
        // With no listener the result is dropped, but the pending action has already been cleared.
        if (listener == null) {
            return;
        }
        // data is null when the activity finished without a result Intent.
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode == GoogleLoginApi.RESULT_SUCCESS) {
            listener.onSuccess(extras == null ? new Bundle() : extras);
        } else if (resultCode == GoogleLoginApi.RESULT_FAILED) {
            int code = 0;
            try {
                // The code arrives as a String. "12" gives 12, while a missing or non-numeric code
                // makes parseInt throw and leaves 0.
                code = Integer.parseInt(extras == null ? "" : extras.getString("code", ""));
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "handleActivityResult no code: " + e.getMessage());
            }
            listener.onFailure(code, extras == null ? "" : extras.getString("msg", ""));
        } else {
            // Any result code other than the two above is reported as a cancel.
            listener.onCancel();
        }
    }

    public void dispose(Context context, AuthAction action) {
        LogHelper.i(TAG, "dispose platform=" + action.getPlatform());
        // Only the matching action is cleared, so a Google result that arrives after dispose is
        // ignored. Nothing is signed out here.
        if (pendingAction == action) {
            pendingAction = null;
        }
    }
}
