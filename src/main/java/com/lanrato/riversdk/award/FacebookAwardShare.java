package com.lanrato.riversdk.award;

/**
 * The award for a share to Facebook.
 */
public class FacebookAwardShare extends ShareAward {

    @Override
    protected String getAction() {
        return "fb_share";
    }
}
