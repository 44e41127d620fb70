/*
 * Checks the events and ids AFlySDK produces by reading what the AppsFlyer library logs under its
 * tag, not what reaches the network. sent waits until one logged line names the event and holds
 * every expected pair.
 */
package com.velbevo.afly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appsflyer.AppsFlyerProperties;
import com.sp.sdk.pokemon.dcjl3d.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AFlySDKTest {
    private final AFlySDK af = AFlySDK.getInstance();

    /** Waits until AppsFlyer logs the data it sends for event, holding each value (as in its JSON). */
    private static void sent(String event, String... values) {
        // The event data is logged as JSON inside a JSON string, so each quote of a wanted pair is
        // escaped before the search.
        Game.waitFor(() -> ShadowLog.getLogsForTag("AppsFlyer_4.8.13").stream().anyMatch(item ->
                item.msg.contains("\"eventName\":\"" + event + "\"")
                        && Arrays.stream(values).allMatch(v -> item.msg.contains(v.replace("\"", "\\\"")))));
    }

    @Test
    public void eventsCarryTheNamesAndValuesBuilt() {
        af.UserKeepEventTract("7");
        sent("user_keep_7", "\"keep_days\":\"7\"");
        af.VipLevelEventTract(3);
        // VipLevel is expected as a bare number; the other values are strings.
        sent("VipLevel3", "\"VipLevel\":3");
        af.FirstPayEventTract("4.99", "o-1");
        // FirstPayEventTract is given no currency and is expected to send USD;
        // PaySuccessEventTract sends the currency passed to it.
        sent("First_Charge", "\"af_currency\":\"USD\"", "\"af_price\":\"4.99\"", "\"af_order_id\":\"o-1\"");
        af.PaySuccessEventTract("120", "o-2", "JPY");
        sent("af_purchase", "\"af_currency\":\"JPY\"", "\"af_revenue\":\"120\"");
    }

    @Test
    public void idsAnswer() throws Exception {
        assertFalse(af.getAppsFlyerUID().isEmpty());
        // asked off the main thread, as Google Play services requires; it is absent here
        String[] adId = new String[1];
        Thread worker = new Thread(() -> adId[0] = af.getAdvertisingId());
        worker.start();
        worker.join();
        // Without an advertising id, an empty string is expected rather than null.
        assertEquals("", adId[0]);
        af.setCustomerUserId("u-9");
        assertEquals("u-9", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    }
}
