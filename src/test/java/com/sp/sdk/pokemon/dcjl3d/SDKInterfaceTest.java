/*
 * Drives the game-facing static calls of SDKInterface end to end. Each test launches the game
 * activity through Game, makes a call as the game's scripts would, and waits for the answer among
 * the messages Game.unity() collects. Those messages read object.method: message, such as
 * SDKListener.LoginCallback: 0|{...}. The number before the bar is the status checked: 0 in the
 * successful cases here, 99 for a refused login. Reports are checked through the VgoSdk log tag
 * and AppsFlyer properties.
 */
package com.sp.sdk.pokemon.dcjl3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import com.appsflyer.AppsFlyerProperties;
import com.velbevo.R;
import com.velbevo.VGoSdk;
import com.velbevo.data.VgoData;
import com.velbevo.listener.NewListener;
import com.velbevo.views.VgoFloatView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SDKInterfaceTest {
    private MainActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        Game.startServer();
    }

    @Before
    public void launch() {
        activity = Game.launch();
    }

    private void login() {
        // Gives the device a known ANDROID_ID before signing in; Login(false) is the call these
        // tests expect to succeed.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SDKInterface.Login(false);
        // The answer comes asynchronously, so this polls for a LoginCallback message instead of
        // checking at once.
        Game.waitFor(() -> unity("SDKListener.LoginCallback") != null);
    }

    /**
     * Returns the first collected message with the prefix, or null if none has come yet; a second
     * message with the same prefix is never returned.
     */
    private static String unity(String prefix) {
        for (String message : Game.unity()) {
            if (message.startsWith(prefix)) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void loginAnswersTheAuthorizationCode() {
        login();
        // The local server names new accounts vgo followed by eight characters of a random UUID,
        // which is what the account check relies on.
        assertTrue(unity("SDKListener.LoginCallback").startsWith("SDKListener.LoginCallback: 0|{\"authorization_code\":\""));
        assertTrue(VgoData.account.startsWith("vgo"));
    }

    @Test
    public void loginRefusedAnswers99WithTheServersReply() {
        SDKInterface.Login(true);
        Game.waitFor(() -> unity("SDKListener.LoginCallback") != null);
        // The data string is the escaped body {"msg":"missing device_id"}, which the local server
        // sends with status 400 for a login without device_id.
        assertEquals("SDKListener.LoginCallback: 99|{\"data\":\"{\\\"msg\\\":\\\"missing device_id\\\"}\"}", unity("SDKListener.LoginCallback"));
    }

    @Test
    public void accountChangedInTheUserCentreReachesUnity() {
        // Item 0 of the served menu opens the user centre page; its JavaScript interface named vgo
        // is then called directly, as the page's switch-account script does.
        VgoFloatView ball = Game.floatBall();
        GridView menu = ball.findViewById(R.id.sdk_gv);
        menu.performItemClick(null, 0, 0);
        VGoSdk.JsBridge js = (VGoSdk.JsBridge) shadowOf(Game.webPage()).getJavascriptInterface("vgo");
        js.changeAccount("vgo-other", "code-2");
        Game.waitFor(() -> unity("SDKListener.ChangeUserCallback") != null);
        assertEquals("SDKListener.ChangeUserCallback: 0|{\"data\":\"code-2\"}", unity("SDKListener.ChangeUserCallback"));
        assertEquals("vgo-other", VgoData.account);
    }

    @Test
    public void logoutAnswersAndForgetsTheAccount() {
        login();
        String account = VgoData.account;
        SDKInterface.Logout();
        Game.waitFor(() -> unity("SDKListener.LogoutCallback") != null);
        assertEquals("SDKListener.LogoutCallback: 0|{\"data\":\"{\\\"account\\\":\\\"" + account + "\\\",\\\"status\\\":\\\"logged out\\\"}\"}",
                unity("SDKListener.LogoutCallback"));
        assertNull(VgoData.account);
    }

    @Test
    public void roleUserAndDeviceAreReported() {
        login();
        SDKInterface.SetRoleInfo(3, "S3", 42L);
        SDKInterface.onUserLogin(7, "a@b.c");
        SDKInterface.AddDevice(9);
        // Waits for four VgoSdk log lines; the checks below only search their joined text, so the
        // order of the lines does not matter.
        Game.waitFor(() -> ShadowLog.getLogsForTag("VGoSdk").size() == 4);
        String reports = ShadowLog.getLogsForTag("VGoSdk").toString();
        assertTrue(reports, reports.contains("role_id=42") && reports.contains("server_id=3") && reports.contains("server_name=S3"));
        assertTrue(reports, reports.contains("user_id=7") && reports.contains("email=a@b.c"));
        assertTrue(reports, reports.contains("device_id=9"));
        assertEquals("7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    }

    @Test
    public void parseRoleInfoFillsMissingKeysAndRefusesBadJson() {
        // rolelv is a JSON number yet comes back as the string 12, a key absent from the JSON
        // gives an empty string, and text that is not JSON gives null instead of an exception.
        SDKInterface.GameRoleInfo info = SDKInterface.ParseRoleInfo("{\"rolename\":\"Ash\",\"rolelv\":12}");
        assertEquals("Ash", info.rolename);
        assertEquals("12", info.rolelv);
        assertEquals("", info.accountid);
        assertNull(SDKInterface.ParseRoleInfo("not json"));
    }

    @Test
    public void payIsSentAndAnsweredUnpaid() {
        login();
        SDKInterface.SetRoleInfo(3, "S3", 42L);
        SDKInterface.Pay("{\"serial\":\"s-1\",\"amount\":\"6\",\"ext2\":\"gem\"}");
        // Game.unity() is a list, so contains matches whole messages: serial, amount and ext2 each
        // arrive as their own message.
        Game.waitFor(() -> Game.unity().contains("ext2:gem"));
        assertTrue(Game.unity().contains("serial:s-1") && Game.unity().contains("amount:6"));

        List<String> failed = new ArrayList<>();
        // Calls VgoSdk directly to see the listener: the local server answers every pay with
        // status unpaid, which is expected through onFail, and a call to onSuccess fails the test.
        VGoSdk.getInstance().pay("s-1", "6", "gem", new NewListener() {
            @Override
            public void onSuccess(String json) {
                throw new AssertionError("paid: " + json);
            }

            @Override
            public void onFail(String json) {
                failed.add(json);
            }
        });
        Game.waitFor(() -> !failed.isEmpty());
        assertTrue(failed.get(0), failed.get(0).contains("\"status\":\"unpaid\"") && failed.get(0).contains("\"serial\":\"s-1\""));
    }

    @Test
    public void overlappingPaysKeepTheirOwnOrders() {
        login();
        // the first order's thread is held after it logs its serial, until a second purchase has read its own order
        CountDownLatch secondRead = new CountDownLatch(1);
        // ShadowLog.stream receives each log line on the thread that writes it. So the first
        // order's serial:s-1 line starts the second Pay from inside the first one's work, and the
        // await gives up after 5 seconds rather than hang.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.endsWith("serial:s-1")) {
                    SDKInterface.Pay("{\"serial\":\"s-2\",\"amount\":\"60\",\"ext2\":\"coin\"}");
                    try {
                        secondRead.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                } else if (line.endsWith("ext2:coin")) {
                    secondRead.countDown();
                }
            }
        };
        try {
            SDKInterface.Pay("{\"serial\":\"s-1\",\"amount\":\"6\",\"ext2\":\"gem\"}");
            Game.waitFor(() -> Game.unity().stream().filter(m -> m.startsWith("ext2:")).count() == 2);
        } finally {
            ShadowLog.stream = null;
        }
        // The first order must still carry its own ext2 and amount, although the second order,
        // coin and 60, was read while it ran.
        assertTrue(Game.unity().toString(), Game.unity().contains("ext2:gem") && Game.unity().contains("amount:6"));
    }

    @Test
    public void exitConfirmedEndsTheProcessAndCancelledDoesNot() {
        List<Integer> exits = new ArrayList<>();
        // checkPermission allows everything, so only exits are caught; checkExit records the
        // status and throws, which keeps the JVM running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SDKInterface.Exit();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Game.waitFor(() -> !dialog.isShowing());
            assertTrue(exits.isEmpty());

            SDKInterface.Exit();
            AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("退出游戏", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // The exit may be requested during the click or later, so its SecurityException is
            // caught here and the wait covers both cases; exactly one exit, status 0, is expected.
            try {
                again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Game.waitFor(() -> !exits.isEmpty());
            } catch (SecurityException expected) {
            }
            assertEquals(List.of(0), exits);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void floatBallSwitchesShowAndHideIt() {
        VgoFloatView ball = Game.floatBall();
        assertTrue(ball.isShowing() && ball.getWindow().getDecorView().getVisibility() == View.VISIBLE);
        // While the ball is disabled, ShowFloat leaves it hidden; EnableFloatBall shows it again,
        // and CloseFloat dismisses the window rather than hiding it.
        SDKInterface.DisableFloatBall();
        assertEquals(View.GONE, ball.getWindow().getDecorView().getVisibility());
        SDKInterface.ShowFloat();
        assertEquals(View.GONE, ball.getWindow().getDecorView().getVisibility());
        SDKInterface.EnableFloatBall();
        assertEquals(View.VISIBLE, ball.getWindow().getDecorView().getVisibility());
        SDKInterface.CloseFloat();
        assertFalse(ball.isShowing());
    }

    @Test
    public void localeComesFromTheDefault() {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally.
        Locale.setDefault(new Locale("ja", "JP"));
        try {
            assertEquals("JP", SDKInterface.GetCountry());
            assertEquals("ja", SDKInterface.GetLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
