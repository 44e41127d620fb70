/*
 * Headless fragment that keeps one permission name in its arguments, requests it when started, and
 * reports granted or denied to Unity. The result handler looks only at the first grant result. It
 * then removes the fragment through the current Unity activity's fragment manager, so each request
 * is one attach, request and remove cycle. The target object and result strings come from
 * PermissionGranter.
 */
package com.sp.sdk.pokemon.dcjl3d;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionRequestFragment extends Fragment {

	private static final String KEY_PERMISSION = "requested";
	private static final String COMPLETE_CALLBACK_FUNCTION_NAME = "permissionRequestCallbackInternal";
	/**
	 * Echoed back in onRequestPermissionsResult. A result with any other code is ignored and
	 * leaves the fragment attached.
	 */
	private static final int PERMISSION_REQUEST_CODE = 9001;

	public static PermissionRequestFragment newInstance(String permission) {

		PermissionRequestFragment frag = new PermissionRequestFragment();
		Bundle args = new Bundle();
		args.putString(KEY_PERMISSION, permission);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * onStart runs again if the activity restarts while the fragment is still attached, and that
	 * issues the request again.
	 */
	@Override
	public void onStart() {

		super.onStart();
		String permission = getArguments().getString(KEY_PERMISSION);
		try {
			String[] perms = new String[]{permission};
			Log.i("PermissionGranter", "fragment start " + perms[0]);
			requestPermissions(perms, PERMISSION_REQUEST_CODE);
		}
		catch (Exception ex) {
			Log.w("PermissionGranter", String.format("Unable to request permission: %s", ex.getMessage()));
			UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
				COMPLETE_CALLBACK_FUNCTION_NAME, PermissionGranter.PERMISSION_DENIED);
		}
	}

	@Override
	public void onRequestPermissionsResult(

		int requestCode,
		String[] permissions,
		int[] grantResults) {

		Log.i("PermissionGranter", "onRequestPermissionsResult");
		String requestedPermission = getArguments().getString(KEY_PERMISSION);

		switch (requestCode) {

			case PERMISSION_REQUEST_CODE: {
				// An empty grantResults array, which the platform delivers when a request is
				// interrupted, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.i("PermissionGranter", "PERMISSION_GRANTED");
					UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
						COMPLETE_CALLBACK_FUNCTION_NAME, PermissionGranter.PERMISSION_GRANTED);
				}
				else {
					Log.i("PermissionGranter", "PERMISSION_DENIED");
					UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME,
						COMPLETE_CALLBACK_FUNCTION_NAME, PermissionGranter.PERMISSION_DENIED);
				}

				// Removing the fragment ends the cycle, and the next grantPermission call attaches
				// a fresh instance.
				FragmentManager fragManager = UnityPlayer.currentActivity.getFragmentManager();
				FragmentTransaction fragTransaction = fragManager.beginTransaction();
				fragTransaction.remove(this);
				fragTransaction.commit();
			}
		}
	}
}
