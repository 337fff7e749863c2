package com.lanrato.riversdk.core.cloudsettings;

/**
 * Facebook settings: the login type from the cloud (2 is the web login), and the app id and
 * client token the SDK fills from the game's config.
 */
public class FacebookSettings {

    private final int fbLoginType;
    private String fbAppId;
    private String clientToken;

    public FacebookSettings(int fbLoginType) {
        this.fbLoginType = fbLoginType;
    }

    public int getFbLoginType() {
        return fbLoginType;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }
}
