package com.lanrato.riversdk.hostdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.global.net.host.GlobalHostManager;
import com.lanrato.riversdk.hostdr2.DomainManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Host failover as the SDK joins it: requests that fail on the API host in use, reported by
 * HostDrInterceptor, make DomainManager move to the next host of GlobalHostManager's list, and the
 * stored host list carries the switch into the next start. The application (SDKApplication) has
 * started the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFailoverTest {

    private static final String PATH = "login/sdk_login";

    @Test
    public void failuresOnTheApiHostSwitchToTheNextAndTheNextStartKeepsIt() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.getInstance().getExecutor();
        long completed = pool.getCompletedTaskCount();
        DomainManager manager = start();
        // init probes the hosts on the SDK's pool; the failures are reported once it is done
        long end = System.currentTimeMillis() + 30000;
        while ((pool.getCompletedTaskCount() == completed || pool.getActiveCount() > 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("https://gpassport.api-primary.example/" + PATH, manager.getUrl(1, PATH));

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostDrInterceptor())
                .addInterceptor(chain -> {
                    throw new ConnectException("refused");
                })
                .build();
        for (int i = 0; i < 3; i++) {
            try {
                client.newCall(new Request.Builder().url(manager.getUrl(1, PATH)).build()).execute();
                fail();
            } catch (IOException expected) {
                // reported as a failure of the host
            }
        }
        assertEquals("https://gpassport.api-secondary.example/" + PATH, manager.getUrl(1, PATH));
        assertEquals("https://gpassport.api-secondary.example/" + PATH, start().getUrl(1, PATH));
    }

    /**
     * A new DomainManager, set up as HostInitTask does it, for a brand that is not a static host.
     */
    private static DomainManager start() throws Exception {
        Field instance = DomainManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DomainManager manager = DomainManager.getInstance();
        manager.init(new GlobalHostManager(), "examplebrand", "example");
        return manager;
    }
}
