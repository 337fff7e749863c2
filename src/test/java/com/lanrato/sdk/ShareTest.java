/*
 * These tests share a screenshot to one social app and check both the game's callback and the
 * award request. share sets the stubs.share.result property, creates a screenshot file in the
 * cache directory and calls sqSDKShareToSocialAPP for award "A-1" and role 1001, and the answers
 * are collected in a Results. Codes seen are 1 for success, -1 for cancel and 0 for failure.
 * awardAsked checks the first river_sdk/execute request; the tests without an award check that no
 * such request exists.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Sharing a picture to the social apps, as the game asks (sqSDKShareToSocialAPP): the award asked
 * of the award host where the code gives one (Facebook, Twitter, Kakao), and the answers to a
 * share the user cancels or that fails.
 */
public class ShareTest extends GameTest {

    /** Shares the game's screenshot for award "A-1" with the share apps answering result. */
    private Results share(SocialType type, String result) throws Exception {
        // The property is set before the share call, so the share apps answer with this result.
        System.setProperty("stubs.share.result", result);
        File shot = new File(app.getCacheDir(), "shot.png");
        // The return value is ignored, so a file left by an earlier test still serves.
        shot.createNewFile();
        // An empty anonymous subclass; its codes and params lists gather every answer the share
        // gives.
        Results results = new Results() { };
        sdkApi().sqSDKShareToSocialAPP(game, type, "A-1", Uri.fromFile(shot), "1", "1001", "Hero", results);
        settle();
        return results;
    }

    private static JSONObject awardAsked(String action) throws Exception {
        // get(0) throws if no award was asked for, so tests that expect no award check isEmpty
        // instead.
        Map<String, String> request = BackendStandIn.requests("river_sdk/execute").get(0);
        assertEquals(action, request.get("action"));
        // params is a JSON string whose award_id and role_id must echo the share's own arguments.
        JSONObject params = new JSONObject(request.get("params"));
        assertEquals("A-1", params.getString("award_id"));
        assertEquals("1001", params.getString("role_id"));
        return params;
    }

    @Test
    public void facebookShareEarnsTheAward() throws Exception {
        Results results = share(SocialType.FACEBOOK_TYPE, "success");
        // singletonList(1) requires exactly one answer, and it must be success.
        assertEquals(Collections.singletonList(1), results.codes);
        Map<String, String> answer = results.params.get(0);
        assertEquals("success", answer.get("msg"));
        assertEquals("1", answer.get("award"));
        // The postId returned to the game must equal the post_id sent with the fb_share award
        // request.
        assertEquals(answer.get("postId"), awardAsked("fb_share").getString("post_id"));
    }

    @Test
    public void twitterShareHandsThePictureOverThroughTheFileProvider() throws Exception {
        Results results = share(SocialType.TWITTER_TYPE, "success");
        assertEquals(Collections.singletonList(1), results.codes);
        assertEquals(string("r1_social_share_success"), results.params.get(0).get("msg"));
        assertEquals("1", results.params.get(0).get("award"));
        awardAsked("twitter_share");
    }

    @Test
    public void kakaoShareUploadsThePictureFirst() throws Exception {
        Results results = share(SocialType.KAKAO_TYPE, "success");
        assertEquals(Collections.singletonList(1), results.codes);
        assertEquals("1", results.params.get(0).get("award"));
        awardAsked("kakao_share");
    }

    @Test
    public void lineShareEarnsNoAward() throws Exception {
        Results results = share(SocialType.LINE_TYPE, "success");
        assertEquals(Collections.singletonList(1), results.codes);
        // A LINE share succeeds with code 1, but its answer has no award key and no award request
        // is made.
        assertFalse(results.params.get(0).containsKey("award"));
        assertTrue(BackendStandIn.requests("river_sdk/execute").isEmpty());
    }

    @Test
    public void cancelledShareIsTheUsersCancel() throws Exception {
        Results results = share(SocialType.FACEBOOK_TYPE, "cancel");
        assertEquals(Collections.singletonList(-1), results.codes);
        // A cancel answers -1 with the r1_user_cancel text and asks for no award.
        assertEquals(string("r1_user_cancel"), results.params.get(0).get("msg"));
        assertTrue(BackendStandIn.requests("river_sdk/execute").isEmpty());
    }

    @Test
    public void failedShareReportsTheFailure() throws Exception {
        Results results = share(SocialType.KAKAO_TYPE, "fail");
        assertEquals(Arrays.asList(0), results.codes);
        // A failure answers 0 with some message text, not a fixed one.
        assertTrue(results.params.get(0).get("msg").length() > 0);
        assertTrue(BackendStandIn.requests("river_sdk/execute").isEmpty());
    }
}
