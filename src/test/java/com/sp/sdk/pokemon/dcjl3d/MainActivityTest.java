package com.sp.sdk.pokemon.dcjl3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.velbevo.views.VgoFloatView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // A port already bound is ignored by startServer, so a server left running by another test
        // class is reused.
        Game.startServer();
    }

    @Before
    public void nativeLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File libDir = Files.createTempDirectory("lib").toFile();
        write(new File(libDir, "libil2cpp.so"), "il2cpp");
        // Makes the activity look for the library in the temp directory.
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
    }

    @Test
    public void gameScreenStartsUnityAndTheSdk() throws Exception {
        MainActivity activity = Game.launch();

        // A first launch with no counter file writes "1".
        assertEquals("1", read(new File(app.getExternalFilesDir(null), "launcherCount")));
        assertEquals("il2cpp", read(new File(app.getFilesDir(), "libil2cpp.so")));
        // The tag is spelled "Boostrap" as logged, and "obb=" is empty because no obb file exists.
        assertEquals("InitNativeLibBeforeUnityPlay " + app.getFilesDir().getPath() + " obb=", log("Boostrap"));
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertTrue(log("VGoSdk").contains("float menu: 6 items"));
        // the float ball is built, then hidden by the game's init answer
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void launchCounterCleansUpAfterTwoLaunches() throws Exception {
        // A count of 2 makes launch reset it to "1", delete user.db and checkversion.json, and
        // copy the library over "old".
        write(new File(app.getExternalFilesDir(null), "launcherCount"), "2");
        write(new File(app.getFilesDir(), "user.db"), "db");
        write(new File(app.getFilesDir(), "libil2cpp.so"), "old");
        write(new File(app.getExternalFilesDir(null), "checkversion.json"), "{}");
        Game.launch();

        assertEquals("1", read(new File(app.getExternalFilesDir(null), "launcherCount")));
        assertFalse(new File(app.getFilesDir(), "user.db").exists());
        assertFalse(new File(app.getExternalFilesDir(null), "checkversion.json").exists());
        assertEquals("il2cpp", read(new File(app.getFilesDir(), "libil2cpp.so")));
    }

    @Test
    public void launchCounterCountsOnAndKeepsAnEarlierCopy() throws Exception {
        // A count of 1 only goes up, to "2"; files stay and the earlier library copy is not
        // replaced.
        write(new File(app.getExternalFilesDir(null), "launcherCount"), "1");
        write(new File(app.getFilesDir(), "user.db"), "db");
        write(new File(app.getFilesDir(), "libil2cpp.so"), "old");
        Game.launch();

        assertEquals("2", read(new File(app.getExternalFilesDir(null), "launcherCount")));
        assertTrue(new File(app.getFilesDir(), "user.db").exists());
        assertEquals("old", read(new File(app.getFilesDir(), "libil2cpp.so")));
    }

    @Test
    public void unreadableLauncherCountCountsAsZero() throws Exception {
        // Unparsable text counts as 0, so the count becomes "1" with no cleanup.
        write(new File(app.getExternalFilesDir(null), "launcherCount"), "two");
        write(new File(app.getFilesDir(), "user.db"), "db");
        Game.launch();

        assertEquals("1", read(new File(app.getExternalFilesDir(null), "launcherCount")));
        assertTrue(new File(app.getFilesDir(), "user.db").exists());
    }

    @Test
    public void obbIsHandedOnOnlyWhenItExists() throws Exception {
        // Adds an external storage directory before the obb file is written.
        ShadowEnvironment.addExternalDir("storage");
        File obb = new File(app.getObbDir(), "main.1.com.sp.sdk.pokemon.dcjl3d.obb");
        write(obb, "obb");
        Game.launch();
        assertTrue(log("Boostrap").endsWith(" obb=" + obb.getPath()));
    }

    @Test
    public void lifecycleAndInputReachUnity() {
        MainActivity activity = Game.launch();
        // RUNNING_LOW is not enough to report low memory; only RUNNING_CRITICAL is.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertFalse(Game.unity().contains("player lowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(Game.unity().contains("player lowMemory"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One key event and one touch event give two injectEvent messages.
        assertEquals(2, Game.unity().stream().filter(m -> m.startsWith("player injectEvent")).count());

        activity.onWindowFocusChanged(false);
        assertTrue(Game.unity().contains("player windowFocusChanged false"));

        // the SDK hides the float ball while the game is paused
        VgoFloatView ball = Game.floatBall();
        activity.onPause();
        assertTrue(Game.unity().contains("player pause"));
        // VGoSdk.onPause hides the ball, and VGoSdk.onResume shows it again.
        assertEquals(View.GONE, ball.getWindow().getDecorView().getVisibility());
        activity.onResume();
        assertEquals(View.VISIBLE, ball.getWindow().getDecorView().getVisibility());
        activity.onDestroy();
        assertTrue(Game.unity().contains("player destroy"));
        // VGoSdk.onDestroy dismisses the ball.
        assertFalse(ball.isShowing());

        // Unloading the player sends the task to the back; quitting kills the process.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static String log(String tag) {
        // Only the first message under the tag; it throws when nothing was logged under it.
        return ShadowLog.getLogsForTag(tag).get(0).msg;
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
