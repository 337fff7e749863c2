package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.sdk.launcher.GameTest;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The SDK's settings: read once, at the application's start, from the game's meta-data and config
 * resources; the cloud settings init fetches (sdk/startup) are stored and win from the next start.
 */
public class SDKInformationTest extends GameTest {

    @BeforeClass
    public static void cloudSettings() {
        System.setProperty("stubs.backend.cloudSettings", "RIVERSDK_SHOW_SDK_LOGO=0");
    }

    @Test
    public void settingsAreTheGamesUntilTheNextStartReadsTheFetchedCloudValues() throws Exception {
        SDKInformation info = SDKInformation.getInstance();
        RiverSDKSettings atStart = info.getRiverSDKSettings(app);
        assertEquals("static-one", atStart.getBrandSLD());
        assertEquals("1", atStart.getOpenSDKUpdate());
        assertEquals("1", atStart.getShowSDKLogo());
        assertEquals(string("USER_MODE"), atStart.getUserMode());
        assertEquals("", atStart.getSdkUseParamsEncrypt());
        assertEquals("0", SDKCloudSettingsMgr.INSTANCE.getStringSettings(app, "RIVERSDK_SHOW_SDK_LOGO", ""));

        // the next start: nothing read yet
        Field settings = SDKInformation.class.getDeclaredField("riverSDKSettings");
        settings.setAccessible(true);
        settings.set(info, null);
        RiverSDKSettings next = info.getRiverSDKSettings(app);
        assertEquals("0", next.getShowSDKLogo());
        assertEquals("0", next.getSdkUseParamsEncrypt());
        assertEquals("0", next.getOpenSDKUpdate());
        assertEquals(string("USER_MODE"), next.getUserMode());
    }
}
