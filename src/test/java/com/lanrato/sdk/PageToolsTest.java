/*
 * These tests drive an SDK page's JavaScript bridge and check what each native call leaves behind.
 * openFAQ opens the FAQ screen and takes the WebView in fl_content_view, and bridge takes the
 * object that page registered as "sdkCtrl" from the Robolectric shadow. Each test then calls
 * callNative with a method name and a JSON argument string, and settle lets the queued work run.
 * Results are read from Robolectric's ShadowLog, AppsFlyerLib's recorded events, BackendStandIn's
 * recorded requests, files in shared storage and the page's last loaded URL.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Map;

/**
 * What an SDK page asks of the app through its bridge (sdkCtrl.callNative): the network
 * diagnosis, the work-order log upload, the video compression settings and cache; and the page
 * language the game chose.
 */
public class PageToolsTest extends GameTest {

    /**
     * Opens a new FAQ page on every call; settle lets it be attached first, and the first child of
     * fl_content_view must be the WebView or the cast fails.
     */
    private WebView openFAQ() {
        SqUtil.openFAQ();
        settle();
        return (WebView) ((ViewGroup) find("fl_content_view")).getChildAt(0);
    }

    private SDKJSMethod bridge() {
        // Each call opens a fresh page, so a test whose calls must reach the same page keeps one
        // bridge and reuses it.
        return (SDKJSMethod) shadowOf(openFAQ()).getJavascriptInterface("sdkCtrl");
    }

    /** The SDK's debug log lines of this tag, in order (the diagnosis goes there). */
    private static String debugLog(String tag) {
        StringBuilder log = new StringBuilder();
        // The SDK's tags carry the "RiverSDK_GLOBAL/" prefix: tag "WorkOrderUpload" is looked up
        // as "RiverSDK_GLOBAL/WorkOrderUpload".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverSDK_GLOBAL/" + tag)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void diagnosisProbesTheSdksHosts() {
        // Debug logging is switched on before the diagnosis starts, so its lines reach the log
        // that the assertions read.
        LogHelper.setDebug(true);
        bridge().callNative("startNetDetect", "{}");
        settle();
        String log = debugLog("DiagnosisHelperManager");
        for (String host : new String[]{"gpassport", "geventsapi", "gstore"}) {
            String name = host + ".static-one.example";
            // The whole log is the assertion message, so a failure prints what the diagnosis
            // actually wrote.
            assertTrue(log, log.contains("traceroute " + name + " (127.0.0.1)"));
            assertTrue(log, log.contains("connect " + name + " (127.0.0.1:443) #3 time="));
            assertTrue(log, log.contains("ping " + name + ": 4 sent, 4 received, 0% loss"));
        }
        Object outcome = null;
        // Keeps the value of the last "check_network" event; if there is none, outcome stays null
        // and the assertion below fails.
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getEvents()) {
            if ("check_network".equals(event.getValue().get("eventName"))) {
                outcome = event.getValue().get("eventValue");
            }
        }
        assertEquals("success", outcome);
    }

    @Test
    public void workOrderLogIsUploadedAfterTheRunningDiagnosis() {
        LogHelper.setDebug(true);
        // A single page carries both calls, so the upload is asked for while that page's diagnosis
        // is still running.
        SDKJSMethod page = bridge();
        page.callNative("startNetDetect", "{}");
        // the support page's work order: its token is the one the backend issued for it
        String token = SignUtils.sign("U-1" + string("SECRETKEY"));
        // feedbackId is sent on to the backend as uploadRelateId, as the assertions below check.
        page.callNative("uploadLog", "{\"feedbackId\":\"F-1\",\"uploadId\":\"U-1\",\"token\":\"" + token + "\"}");
        settle();
        // get(0) takes the first upload request and throws if the upload never went out.
        Map<String, String> upload = BackendStandIn.requests("workorder/upload_log").get(0);
        assertEquals("F-1", upload.get("uploadRelateId"));
        assertEquals("U-1", upload.get("uploadId"));
        assertEquals(token, upload.get("token"));
        assertTrue(debugLog("WorkOrderUpload").contains("log upload success uploadId=U-1"));
        // the upload waited for the diagnosis: its first line follows the diagnosis log
        String order = "";
        // Builds a list of tag suffixes in log order, such as "DiagnosisHelperManager
        // WorkOrderUpload ". The startsWith check requires one diagnosis entry and then an upload
        // entry as the first two.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.endsWith("/DiagnosisHelperManager") || item.tag.endsWith("/WorkOrderUpload")) {
                order += item.tag.substring(item.tag.indexOf('/') + 1) + " ";
            }
        }
        assertTrue(order, order.startsWith("DiagnosisHelperManager WorkOrderUpload"));
    }

    @Test
    public void videoSettingsAreKeptAndTheCacheCleared() throws Exception {
        // mkdirs returns false if the directory already exists, so the check also requires a fresh
        // directory and a newly created clip.mp4.
        File videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "videos");
        assertTrue(videos.mkdirs() && new File(videos, "clip.mp4").createNewFile());
        SDKJSMethod page = bridge();
        page.callNative("compressVideoConfig", "{\"presetLevel\":2,\"bitRateLevel\":1,\"maxSize\":100}");
        // No settle between or after the two calls, so both the stored config and the deleted
        // directory must take effect within the calls themselves; the whole videos directory must
        // be gone, not just the file.
        page.callNative("clearVideoCache", "{}");
        assertNotNull(VideoCompressConfigManager.getConfig());
        assertFalse(videos.exists());
    }

    @Test
    public void pagesOpenInTheLanguageTheGameChose() {
        // The language is set before the page opens; SqUtilTest shows that "7" maps to ja-JP,
        // which the URL must carry as its zone.
        SqUtil.sqSDKSetLocalLanguage("7");
        String url = shadowOf(openFAQ()).getLastLoadedUrl();
        assertTrue(url, url.contains("zone=ja-JP"));
    }
}
