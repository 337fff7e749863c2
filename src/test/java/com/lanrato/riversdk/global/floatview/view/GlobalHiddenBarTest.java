package com.lanrato.riversdk.global.floatview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hidden bar finds its layout, view id and drawable by name (ResourceUtils over
 * getIdentifier) in the packaged resources.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalHiddenBarTest {

    @Test
    public void inflatesAndStylesByResourceName() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalHiddenBar bar = new GlobalHiddenBar(context);

        assertTrue(bar.getHideView() instanceof RelativeLayout);
        assertEquals(ResourceUtils.getResourceId(context, "rl_content"), bar.getHideView().getId());
        bar.hideBackground();
        bar.showBackground();
        assertTrue(bar.getHideView().getBackground() instanceof GradientDrawable);
    }
}
