/*
 * Maps a login UserType to the fixed lowercase name that login tracking events carry. For example,
 * ANYNOMOUS_TYPE gives "guest" and GOOGLE_GAME_TYPE gives "google_play_games". null and every type
 * without a case give "unknown".
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The login-type value tracking events carry for a UserType (the button or platform the user
 * chose).
 */
public class CallLoginType {

    /**
     * Null and NULL_TYPE give "unknown".
     */
    public static String get(UserType userType) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        if (userType == null) {
            return "unknown";
        }
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return "guest";
            case NORMAL_TYPE:
                return "account";
            case FACEBOOK_TYPE:
                return "facebook";
            case GOOGLE_TYPE:
                return "google";
            case GOOGLE_GAME_TYPE:
                return "google_play_games";
            case TWITTER_TYPE:
                return "twitter";
            case LINE_TYPE:
                return "line";
            case NAVER_TYPE:
                return "naver";
            case DMM_TYPE:
                return "dmm";
            case HUAWEI_TYPE:
                return "huawei";
            case VK_TYPE:
                return "vk";
            case EMAIL_TYPE:
                return "email";
            case MIGRATE_CODE:
                return "migrate_code";
            // Any UserType constant not listed above lands here, so a new constant is tracked as
            // "unknown" until it gets its own case.
            default:
                return "unknown";
        }
    }
}
