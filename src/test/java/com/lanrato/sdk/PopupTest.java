package com.lanrato.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.RatingBar;

import org.junit.Test;

/**
 * Event pop-ups (the hidden page is loaded on the event and shown once it says it is ready) with
 * their daily, interval and hide-days limits, and the game review dialog on its event.
 */
public class PopupTest extends InGameTest {

    /** The SDK loads at most one pop-up page in 5 s (real time). */
    private static long lastLoad;

    @Test
    public void anEventShowsItsPopup() throws Exception {
        popupsOnLevelUp("1:0");
        WebView page = levelUp();
        assertTrue(page.getUrl(), page.getUrl().contains("popup.html"));
        sdkCtrl(page).callNative("onPopupWindowFinished", "{}");
        settle();
        assertSame(page, ((android.view.ViewGroup) find("fl_content_view")).getChildAt(0));
    }

    @Test
    public void aPopupShowsOnceADayAtMost() throws Exception {
        popupsOnLevelUp("1:0");
        showPopup();
        assertNoNewPage();
    }

    @Test
    public void aPopupWaitsItsIntervalInHours() throws Exception {
        popupsOnLevelUp("5:1");
        showPopup();
        assertNoNewPage();
    }

    @Test
    public void aPopupHiddenForDaysStaysHidden() throws Exception {
        popupsOnLevelUp("5:0");
        WebView page = showPopup();
        sdkCtrl(page).callNative("hideWindowWithinDays", "{\"checked\":1,\"days\":3}");
        assertNoNewPage();
    }

    @Test
    public void theReviewDialogShowsOnItsEvent() throws Exception {
        set("stubs.appScore.event", "tutorial_done");
        enterServer();
        event("tutorial_done", "");
        ((RatingBar) find("rb_review_star")).setRating(5);
        click("btn_review_submit");
        assertTrue(pageUrl(), pageUrl().contains("review.html"));
    }

    /** Pop-ups on level_up with these limits (maxTimesInDay:showInterval hours). */
    private void popupsOnLevelUp(String limits) {
        set("stubs.popup.events", "level_up");
        set("stubs.popup.limits", limits);
        enterServer();
    }

    private WebView levelUp() throws Exception {
        long wait = lastLoad + 5100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        event("level_up", "10");
        lastLoad = System.currentTimeMillis();
        return popupPage();
    }

    private WebView showPopup() throws Exception {
        WebView page = levelUp();
        sdkCtrl(page).callNative("onPopupWindowFinished", "{}");
        settle();
        back();
        return page;
    }

    /** Another level_up loads no new page (each load brings its own sdkCtrl). */
    private void assertNoNewPage() throws Exception {
        Object shown = sdkCtrl(popupPage());
        assertNotNull(shown);
        assertSame(shown, sdkCtrl(levelUp()));
    }
}
