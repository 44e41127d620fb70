/*
 * Exercises the floating ball over the game: touches on its image, the menu grid they open, the
 * red dots on menu items and what each item starts. Before each test the game is launched and the
 * ball is taken from Game, holding the menu the local server serves from float.json; menu() swaps
 * in one built here. Touches and clicks idle the main looper so posted work has run before the
 * checks, and started activities and toasts are read from Robolectric's shadows. Positions passed
 * to click are indexes into whichever menu is loaded.
 */
package com.velbevo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.sp.sdk.pokemon.dcjl3d.Game;
import com.sp.sdk.pokemon.dcjl3d.SDKInterface;
import com.velbevo.R;
import com.velbevo.VGoSdk;
import com.velbevo.adapter.MyGridAdapter;
import com.velbevo.aui.FBShareActivity;
import com.velbevo.data.VgoApi;
import com.velbevo.data.VgoData;
import com.velbevo.listener.NewListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VgoFloatViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VgoFloatView ball;
    private ImageView floatIv;

    @BeforeClass
    public static void server() throws Exception {
        Game.startServer();
    }

    @Before
    public void launch() {
        Game.launch();
        ball = Game.floatBall();
        floatIv = ball.findViewById(R.id.float_iv);
    }

    /**
     * The event has time 0 and coordinates x, y; running the looper after it lets posted
     * reactions, such as showing the menu, happen before the caller checks.
     */
    private void touch(int action, float x, float y) {
        floatIv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * rl_content is the menu panel: VISIBLE while open, GONE while closed.
     */
    private int menuVisibility() {
        return ball.findViewById(R.id.rl_content).getVisibility();
    }

    private void click(int position) {
        ((GridView) ball.findViewById(R.id.sdk_gv)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs the given bind flag and items through setVisible with no preloaded icons; a refused
     * menu fails the test.
     */
    private void menu(String isbind, VgoFloatBean.Info... items) {
        VgoFloatBean bean = new VgoFloatBean();
        bean.setIsbind(isbind);
        bean.getList().addAll(Arrays.asList(items));
        ball.setVisible(bean, new HashMap<String, Bitmap>(), new NewListener() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFail(String json) {
                throw new AssertionError("menu refused");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource id the ball's background was created from, which tells vgo_float_bg from
     * vgo_float.
     */
    private static int ballImage(ImageView iv) {
        return shadowOf(iv.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tapTogglesTheMenuAndDragMovesTheBall() {
        // a release up to 19 px from the press is a tap and toggles the menu; further off it is a drag
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 20, 5);
        assertEquals(View.VISIBLE, menuVisibility());
        // Worked numbers: 5 to 20 is 15 px, a tap, so the menu opens. 5 to 25 is 20 px, not a tap,
        // and with no move event in between the menu stays open. 5 to 5 is a tap and closes it.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 25, 5);
        assertEquals(View.VISIBLE, menuVisibility());
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, menuVisibility());

        // a drag moves the window; release snaps to the nearer edge
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        floatIv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 60, 0));
        // The move from a press at 10 to 250 is expected to put the window at x 240, the distance
        // moved.
        assertEquals(240, ball.getWindow().getAttributes().x);
        touch(MotionEvent.ACTION_UP, 250, 60);
        // Released at 250, the ball is expected at x equal to the screen width, the right edge;
        // released at 100 below, it is expected at x 0 or less, the left edge.
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, ball.getWindow().getAttributes().x);

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        floatIv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 60, 0));
        touch(MotionEvent.ACTION_UP, 100, 60);
        assertTrue(ball.getWindow().getAttributes().x <= 0);

        // after 1.5 s at rest it tucks half off its edge and fades
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatIv.getLayoutParams();
        // Resting on the left edge where the last drag ended, the image gets a left margin of
        // minus 20 dp in pixels and alpha 0.4; a new press brings alpha back to 1.
        assertEquals(-VGoSdk.getInstance().dip2px(app, 20), lp.leftMargin);
        assertEquals(0.4f, floatIv.getAlpha(), 0.001f);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1f, floatIv.getAlpha(), 0.001f);
    }

    @Test
    public void dragClosesTheOpenMenuSoTheNextTapOpensIt() {
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, menuVisibility());
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        floatIv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 60, 0));
        touch(MotionEvent.ACTION_UP, 100, 60);
        assertEquals(View.GONE, menuVisibility());
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, menuVisibility());
    }

    @Test
    public void redDotsFollowLightAndBinding() {
        GridView grid = ball.findViewById(R.id.sdk_gv);
        // the server's menu: not bound, "user" and "share" lit
        assertEquals(R.drawable.vgo_float_bg, ballImage(floatIv));
        // dot builds a fresh item view, so it reflects the adapter's data at the time of the call;
        // position 0 is the user item and 3 is share.
        assertEquals(View.VISIBLE, dot(grid, 0));
        assertEquals(View.GONE, dot(grid, 1));
        assertEquals(View.VISIBLE, dot(grid, 3));

        // binding in the user centre clears the user dot; "share" stays lit, so does the ball
        ((VGoSdk.JsBridge) shadowOf(openUserCentre()).getJavascriptInterface("vgo")).bindSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot(grid, 0));
        assertEquals(R.drawable.vgo_float_bg, ballImage(floatIv));
        // Once share is clicked too, its dot goes and the ball's background is expected to change
        // from vgo_float_bg to vgo_float.
        click(3);
        assertEquals(View.GONE, dot(grid, 3));
        assertEquals(R.drawable.vgo_float, ballImage(floatIv));

        // a bound account never shows the user dot
        List<VgoFloatBean.Info> items = new ArrayList<>(List.of(new VgoFloatBean.Info("user", "", "", "1")));
        // With the bound flag "1", the adapter hides the dot and also writes 0 into the item's
        // light, changing the list it was given.
        MyGridAdapter adapter = new MyGridAdapter(app, items, "1", new HashMap<String, Bitmap>());
        assertEquals(View.GONE, adapter.getView(0, null, grid).findViewById(R.id.iv_unread).getVisibility());
        assertEquals("0", items.get(0).getLight());
    }

    private static int dot(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_unread).getVisibility();
    }

    private WebView openUserCentre() {
        click(0);
        return Game.webPage();
    }

    @Test
    public void setUnReadGoneClearsTheFirstItemWhenThereIsNoUserItem() {
        // Both items are lit and none is named user, so only position 0, kf, is expected to lose
        // its dot.
        menu("0", new VgoFloatBean.Info("kf", "", "", "1"), new VgoFloatBean.Info("act", "", "", "1"));
        ball.setUnReadGone();
        GridView grid = ball.findViewById(R.id.sdk_gv);
        assertEquals(View.GONE, dot(grid, 0));
        assertEquals(View.VISIBLE, dot(grid, 1));
    }

    @Test
    public void pageItemsOpenTheirPagesWithTheirQueries() {
        String base = VgoApi.baseUrl;
        // Each page item loads baseUrl, page/ and its name with its own query. The user centre
        // adds center, account and isNewCenter, kf adds only client_id, platform and language, and
        // act is loaded as page/act?from=menu.
        assertEquals(base + "page/user?center=123&client_id=" + VgoData.clientId + "&platform=android&account=" + VgoData.account
                + "&language=zh-CN&isNewCenter=1", shadowOf(openUserCentre()).getLastLoadedUrl());
        click(1);
        assertEquals(base + "page/kf?client_id=" + VgoData.clientId + "&platform=android&language=zh-CN", shadowOf(Game.webPage()).getLastLoadedUrl());
        click(4);
        assertEquals(base + "page/act?from=menu", shadowOf(Game.webPage()).getLastLoadedUrl());

        // share loads no page but starts FBShareActivity with the built link in SharePageLink. A
        // share URL that already has a query keeps it and gets client_id, account and language
        // added after &.
        click(3);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(FBShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(base + "page/share?client_id=" + VgoData.clientId + "&account=" + VgoData.account + "&language=zh-CN",
                share.getStringExtra("SharePageLink"));
        menu("1", new VgoFloatBean.Info("share", "https://example.com/s?id=1", "", "0"));
        click(0);
        assertEquals("https://example.com/s?id=1&client_id=" + VgoData.clientId + "&account=" + VgoData.account + "&language=zh-CN",
                shadowOf(app).getNextStartedActivity().getStringExtra("SharePageLink"));
    }

    @Test
    public void facebookItemsOpenTheAppOrTheWebPage() {
        // Without the Facebook app, item 2 shows a toast and starts an activity for baseUrl
        // page/fb.
        click(2);
        assertEquals("Going to FaceBook WebPage...", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse(VgoApi.baseUrl + "page/fb"), shadowOf(app).getNextStartedActivity().getData());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        menu("1", new VgoFloatBean.Info("fb_events", "https://fb.example/e", "", "0"),
                new VgoFloatBean.Info("fb_page", "https://fb.example/p", "", "0"));
        click(0);
        assertEquals(Uri.parse("fb://facewebmodal/f?href=https://fb.example/e"), shadowOf(app).getNextStartedActivity().getData());

        facebook.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        click(1);
        assertEquals(Uri.parse("fb://page/" + app.getString(R.string.facebook_app_id)), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void browserItemsGoThroughTheChooserOrSayThereIsNone() {
        menu("1", new VgoFloatBean.Info("browser_news", "https://example.com/news", "", "1"),
                new VgoFloatBean.Info("act", "https://example.com/act?x=1", "", "0"));
        // Nothing resolves the news URL, so a toast says so and no activity starts, yet the item's
        // dot is still cleared.
        click(0);
        assertEquals("No matching program", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, dot(ball.findViewById(R.id.sdk_gv), 0));

        // A resolver for exactly this ACTION_VIEW intent lets the act item find a browser; it then
        // starts a chooser around that intent, titled with vgo_select_browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/act?x=1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        click(1);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        assertEquals(app.getString(R.string.vgo_select_browser), chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void badUrlsOnlyToast() {
        menu("1", new VgoFloatBean.Info("kf", "no link", "", "0"), new VgoFloatBean.Info("share", "", "", "0"));
        // A kf URL that is not a link and an empty share URL each give their own toast and start
        // nothing.
        click(0);
        assertEquals("The sdk server is not configured with the game customer service homepage.", ShadowToast.getTextOfLatestToast());
        click(1);
        assertEquals("The sdk server does not configure game share page link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void outItemLogsOut() {
        // A first sign-in and logout bring the LogoutCallback count to one. After signing in
        // again, item 5 of the served menu is expected to raise it to two, with the newest message
        // reporting logged out.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-2");
        SDKInterface.Login(false);
        Game.waitFor(() -> VgoData.account != null);
        SDKInterface.Logout();
        Game.waitFor(() -> VgoData.account == null && logouts() == 1);
        SDKInterface.Login(false);
        Game.waitFor(() -> VgoData.account != null);
        click(5);
        Game.waitFor(() -> logouts() == 2);
        assertTrue(Game.unity().get(Game.unity().size() - 1).contains("logged out"));
        assertNull(VgoData.account);
    }

    private static long logouts() {
        return Game.unity().stream().filter(m -> m.startsWith("SDKListener.LogoutCallback")).count();
    }
}
