package com.lanrato.riversdk.download;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.executor.QueueManager;
import com.lanrato.riversdk.executor.ThreadPoolManager;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A file download (nothing in the SDK starts one yet): each execute is one counted try on the
 * download worker; a finished download reports success again, and after MAX_RETRY_TIMES failed
 * tries the task gives up without another request.
 */
public class DownloadTaskTest extends GameTest {

    private final List<String> outcomes = new ArrayList<>();

    private void execute(DownloadTask task) {
        task.execute(game, new ThreadPoolManager(), new QueueManager(), new DownloadTask.Callback2() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFailure() {
                outcomes.add("failure");
            }
        });
        settle();
    }

    @Test
    public void downloadsTheFile() {
        DownloadTask task = new DownloadTask(new DownloadInfo("faq", "https://gabres.static-one.example/faq.html"));
        execute(task);
        execute(task);
        assertEquals(List.of("success", "success"), outcomes);
        assertEquals(1, BackendStandIn.requests("faq.html").size());
    }

    @Test
    public void givesUpAfterTheLastTry() {
        DownloadTask task = new DownloadTask(new DownloadInfo("logo", "https://gabres.static-one.example/logo.png"));
        for (int i = 0; i <= DownloadTask.MAX_RETRY_TIMES; i++) {
            execute(task);
        }
        assertEquals(List.of("failure", "failure", "failure"), outcomes);
        assertEquals(DownloadTask.MAX_RETRY_TIMES, BackendStandIn.requests("logo.png").size());
    }
}
