package com.lanrato.riversdk.core.share;

/**
 * The social apps the SDK shares to.
 */
public enum SocialType {
    FACEBOOK_TYPE("facebook"),
    MESSENGER_TYPE("messenger"),
    TWITTER_TYPE("twitter"),
    KAKAO_TYPE("kakao"),
    LINE_TYPE("line");

    private final String type;

    SocialType(String type) {
        this.type = type;
    }

    /**
     * The type a web page names ("facebook", "twitter" ...) or the constant's name, ignoring case;
     * null when none matches.
     */
    public static SocialType toSocialType(String type) {
        for (SocialType socialType : values()) {
            if (socialType.type.equalsIgnoreCase(type) || socialType.name().equalsIgnoreCase(type)) {
                return socialType;
            }
        }
        return null;
    }
}
