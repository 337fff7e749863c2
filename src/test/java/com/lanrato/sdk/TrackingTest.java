/*
 * These tests check what the SDK reports about the install and about play. The static block sets
 * the integrity token, Firebase instance id and AppsFlyer conversion data before the game starts.
 * startIntent registers FacebookReferrer under the Facebook app's install referrer authority, so
 * the SDK finds a referrer at start. The @Config shadow forwards the API 33 flags overload of
 * resolveContentProvider so that this lookup resolves. The environment report and the referrer
 * upload are sent at start and read from BackendStandIn without any call; the channel data comes
 * with the login message, and lastEvent finds the latest matching AppsFlyer event.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Map;

/**
 * What the SDK reports of the install and the play: the device environment and integrity report,
 * the Meta install referrer (MIR) upload, the ad channel data the game gets, and a game event.
 */
@Config(shadows = TrackingTest.ProviderFlagsPackageManager.class)
public class TrackingTest extends GameTest {

    static {
        // The static initializer runs when the class loads, before the game starts, which is when
        // these values are read.
        System.setProperty("stubs.integrity.token", "integrity-1");
        System.setProperty("stubs.firebase.appInstanceId", "instance-1");
        System.setProperty("stubs.appsflyer.conversionData", "{\"media_source\":\"ads\",\"campaign\":\"spring\"}");
    }

    /** Robolectric resolves providers by name only through the int-flags form; API 33 adds this one. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ProviderFlagsPackageManager extends ShadowApplicationPackageManager {
        /**
         * minSdk 33 applies this only where the ComponentInfoFlags overload exists; it casts the
         * flags' long value to int and calls the int form.
         */
        @Implementation(minSdk = 33)
        protected ProviderInfo resolveContentProvider(String name, PackageManager.ComponentInfoFlags flags) {
            return resolveContentProvider(name, (int) flags.getValue());
        }
    }

    /** The Facebook app's install referrer provider on the device. */
    public static class FacebookReferrer extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this one row whatever its URI or selection, and
            // metaInstallReferrerIsUploaded expects these values back in the upload.
            MatrixCursor cursor = new MatrixCursor(new String[]{"install_referrer", "is_ct", "actual_timestamp"});
            cursor.addRow(new Object[]{"campaign=spring", 1, 1700000000L});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider was created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: getType and insert return null, and delete and update
            // change no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The Facebook app is installed before the game starts. */
    @Override
    protected Intent startIntent() {
        // The provider is built and registered with the package manager before the game starts, so
        // the SDK can resolve the authority when it looks up the referrer.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.facebook.katana.provider.InstallReferrerProvider";
        provider.packageName = "com.facebook.katana";
        provider.name = FacebookReferrer.class.getName();
        Robolectric.buildContentProvider(FacebookReferrer.class).create(provider);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        return null;
    }

    /**
     * Keeps the last event whose key and eventName both match; it returns null if none match, so
     * the callers' get calls would then throw.
     */
    private static Map<String, Object> lastEvent(String name, String eventName) {
        Map<String, Object> last = null;
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getEvents()) {
            if (event.getKey().equals(name) && eventName.equals(event.getValue().get("eventName"))) {
                last = event.getValue();
            }
        }
        return last;
    }

    @Test
    public void environmentReportCarriesTheIntegrityToken() {
        // The environment report is sent at start, so no login is needed before reading it.
        Map<String, String> report = BackendStandIn.requests("hardware/report").get(0);
        assertEquals("integrity-1", report.get("integrityToken"));
        assertEquals("instance-1", report.get("firebaseInstanceId"));
        // Only the presence of dmaType is checked, not its value.
        assertNotNull(report.get("dmaType"));
        assertEquals(Build.MODEL, report.get("phoneModel"));
        assertEquals(Build.VERSION.RELEASE, report.get("systemVersion"));
        // The integrity verdict is checked through the AppsFlyer custom_sdk_func event, not
        // through the backend report.
        Map<String, Object> verdict = lastEvent("custom_sdk_func", "integrity");
        assertEquals("L1", verdict.get("logId"));
        assertEquals("1", verdict.get("packageIntegrity"));
    }

    @Test
    public void metaInstallReferrerIsUploaded() throws Exception {
        Map<String, String> upload = BackendStandIn.requests("td/upload").get(0);
        // The referrer is sent with type "fb", and its data is the provider row as JSON.
        assertEquals("fb", upload.get("transparentType"));
        JSONObject referrer = new JSONObject(upload.get("transparentData"));
        assertEquals("campaign=spring", referrer.getString("install_referrer"));
        assertEquals(1, referrer.getInt("is_ct"));
        assertEquals(1700000000L, referrer.getLong("actual_timestamp"));
    }

    @Test
    public void adChannelDataReachesTheGameWithTheLogin() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        // channel is a JSON string nested in the loginSuccess JSON, and it carries the conversion
        // data set in the static block.
        JSONObject channel = new JSONObject(new JSONObject(unity("loginSuccess").get(0)).getString("channel"));
        assertEquals("ads", channel.getString("media_source"));
        assertEquals("spring", channel.getString("campaign"));
    }

    @Test
    public void gameEventIsTracked() {
        // The game event "level_up" with values {"level":5} is recorded under key "level_up" with
        // eventName "level" and the value as the string "5".
        SqUtil.appsflyerUpLoad("{\"eventName\":\"level_up\",\"eventValues\":{\"level\":5}}");
        settle();
        Map<String, Object> event = lastEvent("level_up", "level");
        assertEquals("5", event.get("eventValue"));
    }
}
