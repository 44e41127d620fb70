/*
 * Lets Unity ask for one Android runtime permission and get the answer back as a message to the
 * SpPlugin_listener object. Below API 23, or when the permission is already held, it reports
 * granted at once. Otherwise it attaches a PermissionRequestFragment, which makes the request and
 * sends the result later. Any exception while checking or attaching reports denied. GetUri
 * separately returns a file Uri only below API 24.
 */
package com.sp.sdk.pokemon.dcjl3d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class PermissionGranter {

	/**
	 * PermissionRequestFragment reuses the object name and both result strings, so changing one
	 * changes what both classes send.
	 */
	public static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
	public static final String PERMISSION_DENIED = "PERMISSION_DENIED";
	public static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "SpPlugin_listener";
	public static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallbackInternal";



	public static Uri GetUri(String filePath)
	{
		boolean needRecalPermition = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N);
		File f = new File(filePath);
		Uri contentUri;
		if(needRecalPermition)
		{
			return null;
		}
		else
		{
			contentUri = Uri.fromFile(f);
			return contentUri;
		}
	}

	public static void grantPermission(String perm) {
		// Uses Unity's current activity, so it must be called while one is running.
		Activity context = UnityPlayer.currentActivity;
		Log.i("PermissionGranter", "grantPermission " + perm);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.i("PermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
			return;
		}
		
		try {
			// See if permission is granted already
			if (context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
				Log.i("PermissionGranter", "already granted");
				UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
				return;
			}
			
			// Break out request to separated Fragment
			Fragment fg = PermissionRequestFragment.newInstance(perm);
			FragmentManager fragManager = context.getFragmentManager();
			FragmentTransaction fragTransaction = fragManager.beginTransaction();
			// Container id 0 adds the fragment with no view; it exists only to make the request
			// and receive the result.
			final int noContainer = 0;
			fragTransaction.add(noContainer, fg);
			// commit is asynchronous, so the request starts only when the fragment's onStart runs,
			// and this method returns before any message is sent.
			fragTransaction.commit();
		} 
		catch(Exception ex) {
			Log.w("PermissionGranter", String.format("Unable to request permission: %s", ex.getMessage()));
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
		}
	}
}
