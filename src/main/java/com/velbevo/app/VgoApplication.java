/*
 * Sets up app-wide services when the process starts, in order: AppsFlyer reporting, then crash
 * reporting, then the image loader. A static helper installs process-wide default TLS settings for
 * HttpsURLConnection. It uses the system trust store and a hostname check that refuses listed
 * hosts before deferring to the platform's own verifier.
 */
package com.velbevo.app;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.velbevo.afly.AFlySDK;
import com.velbevo.data.VgoData;
import com.velbevo.pic.ImageLoader;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * @说明: 初始化
 */
public class VgoApplication extends Application {

    //添加需忽略的域名  目前暂无
    private static String[] VERIFY_HOST_NAME_ARRAY = {

    };

    /**
     * Captured when the class loads, before handleSSLHandshake replaces the default verifier. This
     * makes the custom verifier delegate to the platform check rather than to itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public void onCreate() {
        super.onCreate();
        aAppsFlySDKInit();
        aBuglyInit();
        ImageLoader.init(this);
    }

    private void aBuglyInit(){
        CrashReport.initCrashReport(getApplicationContext());
    }

    //Appsflyer
    private void aAppsFlySDKInit() {
        // initSDK runs before initAF, so the context is stored before any event can be tracked.
        AFlySDK.getInstance().initSDK(getApplicationContext());
        AFlySDK.getInstance().initAF(getApplicationContext(), VgoData.APPFlyKey);
    }

    /**
     * Android P 使用系统默认证书校验.不会闪退，只是SDK需要接入https别的协议不会有后果
     */
    public static void handleSSLHandshake() {
        // If getting the factory or the TLS context fails, both setters are skipped and the
        // existing defaults stay in effect.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            tmf.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // An empty hostname fails outright, and a hostname listed in
                    // VERIFY_HOST_NAME_ARRAY is also refused. Any other hostname gets the platform
                    // verifier's result.
                    if (TextUtils.isEmpty(hostname)) {
                        return false;
                    }
                    if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostname)) {
                        return false;
                    } else {
                        return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

}
