/*
 * Checks that FBShareActivity, started with a SharePageLink extra, finishes at once and passes the
 * link as the text of an ACTION_SEND intent. That intent is wrapped in a chooser when the Facebook
 * app is absent and aimed at com.facebook.katana when it is installed.
 */
package com.velbevo.aui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FBShareActivityTest {
    private static final String LINK = "https://example.com/share?client_id=c&account=a&language=zh-CN";

    private Intent share() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBShareActivity.class).putExtra("SharePageLink", LINK);
        // setup runs create, start and resume, by which time the activity must be finishing; the
        // intent it started is read from its shadow.
        FBShareActivity activity = Robolectric.buildActivity(FBShareActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesTheLinkThroughTheChooser() {
        Intent chooser = share();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesToTheFacebookAppWhenInstalled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the package in the shadow package manager is all the activity needs to find
        // the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        Intent send = share();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
