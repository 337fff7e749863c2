/*
 * Each test sets stubs.tca.enterServer to "event:action" (with an optional ":value") before the
 * role report that brings the trigger. It then fires the game event through event(name, value) and
 * checks the action's effect: the floating ball, the pop-up page, the review stars, the button
 * list sent to Unity, or a log upload. enterServer does the login and the report; the button test
 * performs these steps itself so that the game can ask for its buttons in between.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.stubserver.BackendStandIn;

import org.junit.Test;

/**
 * The TCA triggers the report-server reply brings: on their event, once the server allows it
 * (checkTca), their actions run; the reply's configs come with them.
 */
public class TcaTest extends InGameTest {

    @Test
    public void theTriggerConfigBringsTheBall() {
        set("stubs.tca.enterServer", "level_up:sdkPopup");
        enterServer();
        // The ball appears once the server is entered, with no event fired.
        assertTrue(ball().isShown());
    }

    @Test
    public void aPopupTriggerLoadsItsPopup() throws Exception {
        set("stubs.tca.enterServer", "level_up:sdkPopup");
        enterServer();
        // Event value "10" is passed, as the pop-up tests also do.
        event("level_up", "10");
        assertTrue(popupPage().getUrl().contains("popup.html"));
    }

    @Test
    public void aScoreTriggerAsksForAReview() throws Exception {
        set("stubs.tca.enterServer", "tutorial_done:appScore");
        enterServer();
        event("tutorial_done", "");
        assertTrue(shows("rb_review_star"));
    }

    @Test
    public void aButtonTriggerHandsTheGameItsButtons() throws Exception {
        set("stubs.tca.enterServer", "shop_open:gameButton");
        SqUtil.sqSDKAutoLogin();
        settle();
        // The game asks for its buttons before the report, so the count below includes both that
        // answer and the one the shop_open trigger brings.
        SqUtil.sqSdkGetButtonList();
        settle();
        SqUtil.reportServerCode(ROLE);
        settle();
        event("shop_open", "");
        assertEquals(2, unity("GetButtonListBack").size());
    }

    @Test
    public void aLogTriggerUploadsTheLog() throws Exception {
        set("stubs.tca.enterServer", "bug_found:uploadLog");
        enterServer();
        event("bug_found", "");
        // Exactly one upload request must be recorded for the single bug_found event.
        assertEquals(1, BackendStandIn.count("upload"));
    }

    @Test
    public void aTriggerWaitsForItsEventValue() throws Exception {
        set("stubs.tca.enterServer", "tutorial_done:appScore:2");
        enterServer();
        event("tutorial_done", "1");
        assertFalse(shows("rb_review_star"));
        event("tutorial_done", "2");
        assertTrue(shows("rb_review_star"));
    }
}
