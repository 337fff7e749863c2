package com.lanrato.riversdk.award;

/**
 * The award for a share to Twitter.
 */
public class TwitterAwardShare extends ShareAward {

    @Override
    protected String getAction() {
        return "twitter_share";
    }
}
