/*
 * Robolectric tests of PermissionGranter, each with a bare Activity and a UnityPlayer on it. Each
 * case checks the single message Unity receives through
 * SpPlugin_listener.permissionRequestCallbackInternal: granted at once when the app already holds
 * the permission, the user's answer relayed by the request fragment, and denied when the answer is
 * negative, empty or there is no activity.
 */
package com.sp.sdk.pokemon.dcjl3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String GRANTED = "SpPlugin_listener.permissionRequestCallbackInternal: PERMISSION_GRANTED";
    private static final String DENIED = "SpPlugin_listener.permissionRequestCallbackInternal: PERMISSION_DENIED";
    private Activity activity;

    @Before
    public void unity() {
        // PermissionGranter takes no activity argument; it is expected to use the activity given
        // to this UnityPlayer.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
    }

    /** Asks; the headless fragment puts the request to the user. */
    private int request() {
        PermissionGranter.grantPermission(CAMERA);
        // Idling the main looper lets the fragment put the request, so the started permission
        // intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAMERA, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // The request code the fragment is expected to use;
        // theUsersAnswerReachesUnityAndTheFragmentGoes checks that a reply with code 1 is ignored.
        return 9001;
    }

    private PermissionRequestFragment fragment() {
        return (PermissionRequestFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void alreadyGrantedAnswersAtOnce() {
        // Already granted: the answer comes without idling the looper or starting a request.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionGranter.grantPermission(CAMERA);
        assertEquals(List.of(GRANTED), Game.unity());
    }

    @Test
    public void theUsersAnswerReachesUnityAndTheFragmentGoes() {
        int code = request();
        PermissionRequestFragment fragment = fragment();
        fragment.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A different request code sends nothing to Unity.
        assertTrue(Game.unity().isEmpty());
        fragment.onRequestPermissionsResult(code, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(GRANTED), Game.unity());
        // After answering, the fragment removes itself.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void deniedOrEmptyAnswersDenied() {
        int code = request();
        PermissionRequestFragment fragment = fragment();
        fragment.onRequestPermissionsResult(code, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Empty arrays count as denied, not as no answer.
        fragment.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals(List.of(DENIED, DENIED), Game.unity());
    }

    @Test
    public void noActivityAnswersDenied() {
        // With no current activity the answer is DENIED and no request is made.
        UnityPlayer.currentActivity = null;
        PermissionGranter.grantPermission(CAMERA);
        assertEquals(List.of(DENIED), Game.unity());
    }
}
