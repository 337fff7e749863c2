/*
 * Award configuration. It gets the award host from DomainManager, limits share awards to three
 * social types, and returns a fixed key string.
 */
package com.lanrato.riversdk.global.share

import com.lanrato.riversdk.award.AwardConfig
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.hostdr2.DomainManager

internal class GlobalAwardConfig : AwardConfig {
    override fun getAwardHost(): String {
        // 4: FB app domain
        return DomainManager.getInstance().getUrl(4)
    }

    override fun isSupportShareAward(socialType: SocialType): Boolean {
        return when (socialType) {
            // Every other type, such as Messenger or Line, gets false and so no share award.
            SocialType.FACEBOOK_TYPE, SocialType.KAKAO_TYPE, SocialType.TWITTER_TYPE -> true
            else -> false
        }
    }

    override fun getSecretKey(): String? {
        return "YOUR_AWARD_SECRET_KEY"
    }

}
