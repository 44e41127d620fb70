package com.sp.sdk.pokemon.dcjl3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velbevo.views.VgoFloatView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vgoserver.VgoServer;

/**
 * The game as its host starts it, for the tests: the SDK server stand-in, the launch, and what
 * Unity receives.
 */
public final class Game {
    /** Starts the SDK server stand-in on the port vgo_base_url names, once for all the tests. */
    public static void startServer() throws IOException {
        try {
            VgoServer.start(8090);
        } catch (BindException alreadyRunning) {
        }
    }

    /** MainActivity from the launcher intent, resumed, once the SDK's init has answered. */
    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sp.sdk.pokemon.dcjl3d", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor(() -> !ShadowLog.getLogsForTag("VGoSdk").isEmpty());
        return activity;
    }

    /** The float ball, switched on by the game as SDKInterface.EnableFloatBall does. */
    public static VgoFloatView floatBall() {
        SDKInterface.EnableFloatBall();
        return (VgoFloatView) ShadowDialog.getLatestDialog();
    }

    /** The page of the SDK's latest web dialog. */
    public static WebView webPage() {
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The messages Unity's scripts got, as "object.method: message". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
