package com.lanrato.riversdk.global.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.Test;

/**
 * The init chain (GlobalSDKApi.sqSDKInit) run again by the game: the INIT callback it answers and
 * a chain whose CallbackTask has none to answer; InitSDKParamsTask without the game's config.
 */
public class InitChainTest extends GameTest {

    @Test
    public void initWithoutCallbackAnswersTheOneKeptAndWithNoneTheChainStillRuns() throws Exception {
        sdkApi().sqSDKInit(game, null);
        settle();
        // SqUtil's callback from the first init
        assertEquals(2, unity("sdkInitSuccess").size());

        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.INIT);
        sdkApi().sqSDKInit(game, null);
        settle();
        // CallbackTask fails with nothing to answer; the other tasks run (OtherInitTask's cloud fetch)
        assertEquals(2, unity("sdkInitSuccess").size());
        assertEquals(3, BackendStandIn.replies("sdk/startup").size());
    }

    /** The platform version resources are required: without them the task stops before the host upgrade. */
    @Test
    public void paramsTaskStopsWithoutTheGamesConfig() throws Exception {
        Context noConfig = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        try {
            new InitSDKParamsTask(noConfig, (GlobalSDKApi) sdkApi()).execute();
            fail();
        } catch (Resources.NotFoundException expected) {
            // riversdk_platform_version_code
        }
        settle();
        assertEquals(1, BackendStandIn.replies("sdkInit/reserveDomain").size());
    }
}
