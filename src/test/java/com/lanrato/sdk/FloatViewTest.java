package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The float ball the report-server reply brings, the game helper it opens, and its show rules. */
public class FloatViewTest extends InGameTest {

    @Test
    public void reportServerShowsTheBall() {
        enterServer();
        assertTrue(ball().isShown());
    }

    @Test
    public void aDraggedBallSnapsToTheNearerEdge() {
        enterServer();
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 210, 210);
        touch(ball, MotionEvent.ACTION_UP, 210, 210);
        settle();
        // Dropped at x 210, the ball ends flush against the right edge: its left equals the
        // parent's width less the ball's own width.
        assertEquals(((View) ball.getParent()).getWidth() - ball.getWidth(), ball.getLeft());
        // The vertical drag from 10 to 210 is kept as 200, so only the horizontal position snaps.
        assertEquals(200, ball.getTop());
    }

    @Test
    public void aTapOpensTheHelperWithTheFunctions() {
        enterServer();
        tapBall();
        // The list's first child holds the rows, and each row's name is read through name() below.
        ViewGroup rows = (ViewGroup) ((ViewGroup) find("rv_funtions")).getChildAt(0);
        assertEquals("Account", name(rows.getChildAt(0)));
        assertEquals("Help", name(rows.getChildAt(1)));
    }

    @Test
    public void aHelperItemOpensItsLink() {
        enterServer();
        tapBall();
        ((ViewGroup) ((ViewGroup) find("rv_funtions")).getChildAt(0)).getChildAt(1).performClick();
        settle();
        // The Help row opens the SDK's page with the support link URL-encoded in its forward
        // parameter, so the expected link is encoded the same way.
        assertTrue(pageUrl(), pageUrl().contains("forward=" + Uri.encode("https://gabres.static-one.example/platform/support.html")));
    }

    @Test
    public void logoutRemovesTheBall() throws Exception {
        enterServer();
        assertTrue(ball().isShown());
        sdkApi().sqSDKLogout(game, new Results() {});
        settle();
        assertNull(ball());
    }

    @Test
    public void theGameOpensTheHelperOnceARoleIsChosen() throws Exception {
        sdkApi().sqSDKOpenGameHelper(game);
        // Before sign-in the helper only shows the login toast. After sign-in without a role it
        // shows the choose-role toast, and it opens only after the role report.
        assertEquals(string("g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        SqUtil.sqSDKAutoLogin();
        settle();
        sdkApi().sqSDKOpenGameHelper(game);
        assertEquals(string("g1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        SqUtil.reportServerCode(ROLE);
        settle();
        sdkApi().sqSDKOpenGameHelper(game);
        settle();
        assertTrue(find("rv_funtions").isShown());
    }

    @Test
    public void noBallWithoutARole() {
        SqUtil.sqSDKAutoLogin();
        settle();
        // Dropping 1001 leaves roleId empty, and a role with an empty id brings no ball.
        SqUtil.reportServerCode(ROLE.replace("1001", ""));
        settle();
        assertNull(ball());
    }

    @Test
    public void noBallWhenTheServerSwitchesItOff() {
        set("stubs.floatView.state", "0");
        enterServer();
        assertNull(ball());
    }

    /** The ball is half-hidden by then: the first tap shows it whole, the second opens the helper. */
    private void tapBall() {
        // Each pair is one tap at the ball's point (10, 10). settle runs once after both taps so
        // the helper is open before the caller looks for it.
        for (int i = 0; i < 2; i++) {
            touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
            touch(ball(), MotionEvent.ACTION_UP, 10, 10);
        }
        settle();
    }

    private static String name(View row) {
        // The id is resolved by name through getIdentifier against the row's own package.
        return ((TextView) row.findViewById(row.getResources().getIdentifier(
                "tv_funciton_name", "id", row.getContext().getPackageName()))).getText().toString();
    }
}
