/*
 * Signs a player in to Google Play Games through an AuthAction. init must run first: it reads the
 * web OAuth id resource, stores it on PlatformInfo and builds the AuthAction. signIn turns the
 * SDK's four-outcome result listener into a success-or-failed listener. signInWithPlatform starts
 * the login through an AuthListenerWrapper tagged with the platform's user type.
 */
package com.lanrato.riversdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.listener.AuthResultListener;
import com.lanrato.riversdk.login3.AuthListenerWrapper;

import java.util.Map;

public class PGSAuthHandler {
    public static final String TAG = "PGSAuthHandler";

    /**
     * Stays null until init finds a web OAuth id; signInWithPlatform checks it before every
     * sign-in.
     */
    private AuthAction authAction = null;

    public PGSAuthHandler() {
    }

    /**
     * If the web OAuth id resource is empty, this returns early and authAction stays null. Any
     * later sign-in then fails at once with an error log.
     */
    public void init(Context context, PlatformInfo.Platform platform) {
        String webOauthId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        if (StringUtils.isEmpty(webOauthId)) {
            LogHelper.e(TAG, "webOauthId is null");
            return;
        }
        authAction = new AuthAction();
        PlatformInfo.setWebOauthId(webOauthId);
        authAction.setPlatform(platform);
        authAction.init(context);
    }

    /**
     * Failure, business error and cancel all map to onFailed, so the caller cannot tell them
     * apart; a null listener just drops the result.
     */
    public void signIn(final Activity activity, final AuthListener<Bundle> listener) {
        signInWithType(activity, 2, new Bundle(), new AuthResultListener<Bundle>() {

            @Override
            public void onSuccess(Bundle params) {
                if (listener != null) {
                    listener.onSuccess(params);
                }

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onError(int errorCode, String message, Map<String, String> extras) {
                if (listener != null) {
                    listener.onFailed();
                }

            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Being protected, this can be overridden to pick another platform; the default is Google Play
     * Games.
     */
    protected void signInWithType(Activity activity, int type, Bundle params, AuthResultListener<Bundle> listener) {
        signInWithPlatform(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, type, params, listener);
    }

    public void signInWithPlatform(Activity activity, PlatformInfo.Platform platform, int type, Bundle params, AuthResultListener<Bundle> listener) {
        if (authAction == null) {
            LogHelper.e(TAG, "authAction is null, init did not complete");
            // Reports through the listener with status 0, so the caller still gets an outcome when
            // init did not build the AuthAction.
            listener.onFailure(0, "authAction is null");
            return;
        }
        // A fresh AuthListenerWrapper, carrying the user type mapped from the platform, is set on
        // each call before loginWithExtra starts the login with the given type and params.
        authAction.setAuthListener(new AuthListenerWrapper(UserType.toUserType(platform), listener)).loginWithExtra(activity, type, params);
    }

    /**
     * Reduced listener for callers that only need the result or a plain failure signal.
     */
    public interface AuthListener<T> {
        void onSuccess(T result);

        void onFailed();
    }
}
