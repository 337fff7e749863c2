package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * How the user signed in. The constant's name is the form that is stored and sent (toString),
 * the index is the number the web pages receive, and the name from getName is the readable one
 * for messages.
 */
public enum UserType {
    NULL_TYPE(-1, "None", null),
    NORMAL_TYPE(0, "Account", null),
    ANYNOMOUS_TYPE(4, "Guest", null),
    FACEBOOK_TYPE(1, "Facebook", PlatformInfo.Platform.FACEBOOK),
    GOOGLE_TYPE(2, "Google", PlatformInfo.Platform.GOOGLEPLAY),
    GOOGLE_GAME_TYPE(3, "Google Play Games", PlatformInfo.Platform.GOOGLE_PLAY_GAME),
    TWITTER_TYPE(5, "Twitter", PlatformInfo.Platform.TWITTER),
    LINE_TYPE(6, "Line", PlatformInfo.Platform.LINE),
    NAVER_TYPE(7, "Naver", PlatformInfo.Platform.NAVER),
    DMM_TYPE(8, "DMM", PlatformInfo.Platform.DMM),
    HUAWEI_TYPE(9, "Huawei", PlatformInfo.Platform.HUAWEI),
    VK_TYPE(10, "VK", PlatformInfo.Platform.VK),
    EMAIL_TYPE(11, "Email", null),
    MIGRATE_CODE(12, "Migrate code", null);

    private final int index;
    private final String name;
    private final PlatformInfo.Platform platform;

    UserType(int index, String name, PlatformInfo.Platform platform) {
        this.index = index;
        this.name = name;
        this.platform = platform;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the constant's name exactly. Null, empty or unknown text gives NULL_TYPE.
     */
    public static UserType toUserType(String type) {
        for (UserType userType : values()) {
            if (userType.name().equals(type)) {
                return userType;
            }
        }
        return NULL_TYPE;
    }

    /**
     * The type a platform's sign-in produces; a platform without sign-in, or null, gives
     * NULL_TYPE.
     */
    public static UserType toUserType(PlatformInfo.Platform platform) {
        for (UserType userType : values()) {
            if (userType.platform == platform) {
                return userType;
            }
        }
        return NULL_TYPE;
    }
}
