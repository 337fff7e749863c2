/*
 * These tests cover the trigger config fetched at init. @BeforeClass sets a privacy rule and an
 * init trigger in "event:action" form before the game starts, and @AfterClass clears both so that
 * other test classes start without them. One test shows that sign-in waits for the privacy dialog;
 * the other shows that a later role report with an empty trigger config does not remove the init
 * trigger.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The init-stage trigger config (sdkInit, fetched when the game starts): its privacy rule, and
 * its triggers, which a report-server's update leaves in place.
 */
public class TcaInitTest extends InGameTest {

    @BeforeClass
    public static void initConfig() {
        // Rule "1" makes sign-in wait for the privacy confirmation, as the first test checks.
        System.setProperty("stubs.privacy.rule", "1");
        System.setProperty("stubs.tca.init", "tutorial_done:appScore");
    }

    @AfterClass
    public static void clearInitConfig() {
        // Clearing after the class keeps the rule and trigger out of later test classes in the
        // same JVM.
        System.clearProperty("stubs.privacy.rule");
        System.clearProperty("stubs.tca.init");
    }

    @Test
    public void theInitRuleAsksForPrivacyBeforeSignIn() {
        SqUtil.sqSDKAutoLogin();
        settle();
        // Before the confirm button is pressed, login has sent nothing to Unity; afterwards it
        // sends exactly one loginSuccess.
        assertTrue(unity("loginSuccess").isEmpty());
        click("btn_confirm");
        assertEquals(1, unity("loginSuccess").size());
    }

    @Test
    public void initTriggersOutliveTheNextReportServer() throws Exception {
        set("stubs.tca.enterServer", "level_up:appScore");
        SqUtil.sqSDKAutoLogin();
        settle();
        click("btn_confirm");
        // The first report brings the level_up trigger; the second comes with an empty config and
        // drops it, so level_up shows no review, while the init trigger on tutorial_done still
        // does.
        SqUtil.reportServerCode(ROLE);
        settle();
        set("stubs.tca.enterServer", "");
        SqUtil.reportServerCode(ROLE);
        settle();
        event("level_up", "");
        assertFalse(shows("rb_review_star"));
        event("tutorial_done", "");
        assertTrue(shows("rb_review_star"));
    }
}
