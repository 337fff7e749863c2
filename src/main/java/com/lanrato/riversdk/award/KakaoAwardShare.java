package com.lanrato.riversdk.award;

/**
 * The award for a share to KakaoTalk.
 */
public class KakaoAwardShare extends ShareAward {

    @Override
    protected String getAction() {
        return "kakao_share";
    }
}
