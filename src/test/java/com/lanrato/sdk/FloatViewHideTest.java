package com.lanrato.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

/** The ball dropped on the hidden bar (its own class: it stays hidden until the game starts again). */
public class FloatViewHideTest extends InGameTest {

    @Test
    public void aBallDroppedOnTheHiddenBarStaysHidden() {
        enterServer();
        View ball = ball();
        float middle = ((View) ball.getParent()).getWidth() / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 10 + middle, 10);
        settle();
        assertTrue(find("rl_content").isShown());
        touch(ball, MotionEvent.ACTION_UP, 10 + middle, 10);
        settle();
        assertFalse(ball.isShown());
        SqUtil.reportServerCode(ROLE);
        settle();
        assertFalse(ball().isShown());
    }
}
