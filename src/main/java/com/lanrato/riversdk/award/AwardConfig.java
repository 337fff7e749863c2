package com.lanrato.riversdk.award;

import com.lanrato.riversdk.core.share.SocialType;

/**
 * Where share awards are asked for and signed, and which social apps earn one.
 */
public interface AwardConfig {

    String getAwardHost();

    boolean isSupportShareAward(SocialType socialType);

    String getSecretKey();
}
