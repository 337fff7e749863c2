package com.lanrato.riversdk.core.cloudsettings;

/**
 * Twitter settings from the cloud: the app's consumer key and secret, and the login type (2 is
 * the web login).
 */
public class TwitterSettings {

    private String consumerKey;
    private String consumerSecret;
    private int twLoginType;

    public TwitterSettings(String consumerKey, String consumerSecret, int twLoginType) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.twLoginType = twLoginType;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public int getTwLoginType() {
        return twLoginType;
    }
}
