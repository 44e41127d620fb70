/*
 * Checks what starting VgoApplication sets up: the AppsFlyer key from VgoData, the Bugly app id,
 * launch tracking once the game's activity is up, and an image loader that fetches a bitmap from
 * the local server. It also checks that handleSSLHandshake replaces the JVM-wide HTTPS defaults.
 * Tests run in name order, so the app-start test comes first.
 */
package com.velbevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.appsflyer.AppsFlyerProperties;
import com.sp.sdk.pokemon.dcjl3d.Game;
import com.tencent.bugly.crashreport.CrashReport;
import com.velbevo.data.VgoData;
import com.velbevo.pic.ImageLoader;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

// AppsFlyer follows the activities of the first Application of its JVM only: app start goes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class VgoApplicationTest {
    @Test
    public void appStartInitsAppsFlyerBuglyAndTheImageLoader() throws Exception {
        // the host has created VgoApplication from the manifest
        assertEquals(VgoApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals(VgoData.APPFlyKey, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        assertEquals("YOUR_BUGLY_APPID", CrashReport.getAppID());

        // startTracking reports the launch once the game's activity comes up
        Game.startServer();
        Game.launch();
        Game.waitFor(() -> ShadowLog.getLogsForTag("AppsFlyer_4.8.13").toString().contains("sendTrackingWithEvent: Launch"));
        // The fetch runs on a worker thread and stores either its result or its exception in one
        // slot, so a failure shows as a class mismatch naming the exception.
        Object[] icon = new Object[1];
        Thread worker = new Thread(() -> {
            try {
                // The local server reads icons/ from its own folder and answers 404 with JSON when
                // the file is missing.
                icon[0] = ImageLoader.getBitmap(com.velbevo.data.VgoApi.baseUrl + "icons/kf.png");
            } catch (Exception e) {
                icon[0] = e;
            }
        });
        worker.start();
        worker.join();
        assertEquals(android.graphics.Bitmap.class, icon[0].getClass());
    }

    @Test
    public void handleSSLHandshakeInstallsItsDefaults() {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        // These defaults are static on HttpsURLConnection, so they remain for every later
        // connection in the JVM.
        VgoApplication.handleSSLHandshake();
        assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        HostnameVerifier installed = HttpsURLConnection.getDefaultHostnameVerifier();
        assertNotSame(platform, installed);
        assertFalse(installed.verify("", null));
    }
}
