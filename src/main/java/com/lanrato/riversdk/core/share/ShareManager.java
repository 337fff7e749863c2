/*
 * Keeps one share handler and one award requester for each SocialType, filled through register,
 * and routes each share call to the handler of the requested type. The image-with-award share
 * wraps the game's callback: after a successful share that qualifies, it sends the post id to the
 * award requester and then delivers success with an award flag. Otherwise it passes the handler's
 * result through unchanged. Both share methods report a status 0 failure when the activity or the
 * handler is missing, and all results pass through deliver.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.award.AwardConfig;
import com.lanrato.riversdk.award.ShareAward;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.share.BaseShareHandler;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares to the social apps through the handler registered for each (register), and asks for the
 * award of a successful image share where the award config and a registered award allow it. The
 * game's callback gets the handler's result; with an award asked for, once the award host
 * answered, with "award" "1" (given) or "0".
 */
public class ShareManager {

    private static final String TAG = "ShareManager";

    private static volatile ShareManager instance;

    /**
     * Both maps are read and written only under this instance's lock, in register, getHandler and
     * the award lookup in share.
     */
    private final Map<SocialType, BaseShareHandler> handlers = new EnumMap<>(SocialType.class);
    private final Map<SocialType, ShareAward> awards = new EnumMap<>(SocialType.class);

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * putAll adds or replaces entries per type, so a later call overrides earlier entries for the
     * same type and keeps the others; a null map argument throws NullPointerException.
     */
    public synchronized void register(Map<SocialType, BaseShareHandler> shareHandlers, Map<SocialType, ShareAward> shareAwards) {
        handlers.putAll(shareHandlers);
        awards.putAll(shareAwards);
    }

    /**
     * Shares an image for the award in info.
     */
    public void share(final Activity activity, final AwardConfig awardConfig, final ShareAwardInfo info,
            final SocialType socialType, Uri imageUri, final SDKCallback callback) {
        BaseShareHandler handler = getHandler(activity, socialType, callback);
        if (handler == null) {
            return;
        }
        final ShareAward award;
        synchronized (this) {
            award = awards.get(socialType);
        }
        // Eligibility is fixed before sharing and needs four things: a registered award for the
        // type, non-null info, a non-empty award id, and award support in awardConfig. Because of
        // short-circuit evaluation, awardConfig is asked only when the first three hold.
        final boolean awardable = award != null && info != null && StringUtils.isNotEmpty(info.getAwardId())
                && awardConfig.isSupportShareAward(socialType);
        handler.shareImage(activity, "", imageUri, new SDKCallback() {
            @Override
            public void onResult(int statusCode, final Map<String, String> params) {
                // Status 1 counts as a successful share; any other status, or a share that cannot
                // earn an award, goes straight to the game unchanged.
                if (statusCode != 1 || !awardable) {
                    deliver(callback, statusCode, params);
                    return;
                }
                // The handler's postId goes to the award requester, and the game hears nothing
                // until that request answers.
                award.requestAward(activity, awardConfig, info, params.get("postId"), new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // The award counts as given only for a non-null reply whose result field
                        // is 1; a missing field reads as 0, so the game gets "0".
                        boolean given = result != null && result.optInt("result") == 1;
                        LogHelper.i(TAG, "award " + info.getAwardId() + " given=" + given);
                        sendWithAward(callback, params, given);
                    }

                    @Override
                    public void callbackError(String error) {
                        LogHelper.w(TAG, "award " + info.getAwardId() + " error: " + error);
                        // A failed award request still reports the share as a success, with award
                        // "0".
                        sendWithAward(callback, params, false);
                    }
                });
            }
        });
    }

    /**
     * Shares a link (title, url), or the image when one is given.
     */
    public void share(Activity activity, SocialType socialType, String title, String url, Uri imageUri,
            final SDKCallback callback) {
        BaseShareHandler handler = getHandler(activity, socialType, callback);
        if (handler == null) {
            return;
        }
        SDKCallback result = new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                deliver(callback, statusCode, params);
            }
        };
        if (imageUri != null) {
            handler.shareImage(activity, title, imageUri, result);
        } else {
            handler.shareLink(activity, title, url, result);
        }
    }

    private synchronized BaseShareHandler getHandler(Activity activity, SocialType socialType, SDKCallback callback) {
        // A null type, an unregistered type or a null activity all lead to one failure report with
        // status 0 and a msg entry; the caller stops when this returns null.
        BaseShareHandler handler = socialType == null ? null : handlers.get(socialType);
        if (activity == null || handler == null) {
            LogHelper.w(TAG, "cannot share to " + socialType + " activity=" + activity);
            Map<String, String> params = new HashMap<>(2);
            params.put("msg", "share to " + socialType + " is not available");
            deliver(callback, 0, params);
            return null;
        }
        return handler;
    }

    private static void sendWithAward(SDKCallback callback, Map<String, String> params, boolean given) {
        // The handler's params are copied so that the added award entry does not change the map
        // the handler passed; the status is fixed at 1 because only successful shares reach this
        // method.
        Map<String, String> result = new HashMap<>(params);
        result.put("award", given ? "1" : "0");
        deliver(callback, 1, result);
    }

    /**
     * Every result passes through here, so each one is logged, and a null callback is simply
     * skipped.
     */
    private static void deliver(SDKCallback callback, int statusCode, Map<String, String> params) {
        LogHelper.d(TAG, "share result " + statusCode + " " + params);
        if (callback != null) {
            callback.onResult(statusCode, params);
        }
    }
}
