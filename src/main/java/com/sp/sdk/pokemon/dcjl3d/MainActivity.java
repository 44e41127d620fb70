/*
 * Hosts the Unity player as the app's only activity shown here. It forwards lifecycle, input and
 * memory events to the player and to VGoSdk, and prepares native files before Unity starts. On
 * each creation it keeps a launch counter in external files. When two or more launches are already
 * recorded, it deletes user.db, the copied libil2cpp.so and checkversion.json, then restarts the
 * count. It then copies libil2cpp.so from the installed native library directory if absent,
 * resolves the OBB path, and hands both to Boostrap before building the UnityPlayer.
 */
package com.sp.sdk.pokemon.dcjl3d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.velbevo.VGoSdk;

import io.github.noodle1983.Boostrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents
{

	//region 生命周期事件
	public static MainActivity mainActivity;
	@Override
	protected void onCreate (Bundle bundle)
	{

		// Set first so that the static instance is ready when SDKInterface.Init receives it near
		// the end of this method.
		mainActivity = this;

		String launcherCountPath = getExternalFilesDir(null).getAbsolutePath() +"/launcherCount";
		String oldLauncherCountStr=ReadFromFile(launcherCountPath);
		// A missing or unreadable file gives an empty string from ReadFromFile, and any
		// non-numeric text is caught by the parse below, so both cases end with a count of zero.
		int oldLauncherCount = 0;
		if (oldLauncherCountStr != "") {
			try {
				oldLauncherCount = Integer.parseInt(oldLauncherCountStr);
			} catch(Exception e) {
				oldLauncherCount = 0;
			}
		}
		// Traced from no file: the first launch writes 1 and the second writes 2. The third reads
		// 2, deletes the three files, resets to 0 and writes 1.
		if (oldLauncherCount >= 2) {

			// Each deletion has its own try, so one failure does not skip the others. File.delete
			// returns false for a missing file, and that result is ignored.
			try {
				String dbPath = getFilesDir().getAbsolutePath() + "/user.db";
				File f = new File(dbPath);
				f.delete();
			} catch(Exception e) {
			}
			try {
				String libPath = getFilesDir().getAbsolutePath() + "/libil2cpp.so";
				File f = new File(libPath);
				f.delete();
			} catch(Exception e) {
			}
			try {
				String versionPath = getExternalFilesDir(null).getAbsolutePath()  + "/checkversion.json";
				File f = new File(versionPath);
				f.delete();
			} catch(Exception e) {
			}
			oldLauncherCount = 0;
		}

		// The count is written before the library copy and player start, so a launch that fails
		// later still counts toward the reset.
		WriteToFile(launcherCountPath, String.valueOf(oldLauncherCount + 1));
		// After a reset has deleted this copy, this check finds it gone and copies it again from
		// the installed native library directory.
		File targetLibFile = new File(getFilesDir().getAbsolutePath() + "/libil2cpp.so");
		if(!targetLibFile.exists())
		{
			try {
				File f = new File(getApplicationInfo().nativeLibraryDir + "/libil2cpp.so");
				copyFile(f, targetLibFile);
			} catch (Exception e)
			{
				Log.e("Unity", "copy libil2cpp.so.new 失败");
				Log.e("Unity", e.toString());
			}
		}
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate (bundle);

		// Subclasses can rewrite the "unity" extra, and the result is stored back in the intent
		// before the player is created.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
		// If the package lookup fails, the OBB path below is built with version 0.
		int version = 0;
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e)
		{
		}
		// For example, versionCode 12 and package p give getObbDir()/main.12.p.obb. An empty
		// string is passed on when that file does not exist.
		String obb = getObbDir() + "/main." + version + "." + getPackageName() + ".obb";
		Log.d("Unity", obb);
		File f = new File(obb);
		if (!f.exists())
			obb = "";
		// Must run before the UnityPlayer is constructed. It gets the internal files directory,
		// where libil2cpp.so was copied, and the OBB path or an empty string.
		Boostrap.InitNativeLibBeforeUnityPlay(getApplication().getApplicationContext().getFilesDir().getPath(), obb);
		mUnityPlayer = new UnityPlayer (this);		
		setContentView (mUnityPlayer);
		mUnityPlayer.requestFocus ();




		// Init loads drawables through the activity, so it runs only after the activity is fully
		// set up.
		SDKInterface.Init(mainActivity);


		//VGO
		VGoSdk.getInstance().onCreate(mainActivity);

		Log.d("OverrideActivity", "onCreate called!");
	}

	@Override
	public void onUnityPlayerUnloaded()
	{
		moveTaskToBack(true);
	}

	@Override
	public void onUnityPlayerQuitted()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}


	@Override protected void onStart ()
	{
		super.onStart ();
		VGoSdk.getInstance().onStart(mainActivity);

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		VGoSdk.getInstance().onReStart(mainActivity);

	}
	@Override protected void onResume ()
	{
		super.onResume ();
		mUnityPlayer.resume ();

		VGoSdk.getInstance().onResume(mainActivity);
	}
	@Override
	protected void onPause() {
		super.onPause();

		VGoSdk.getInstance().onPause(mainActivity);

		// Pausing reverses the order used in onResume: the SDK is told first, then the player
		// pauses.
		mUnityPlayer.pause ();
	}
	@Override
	protected void onStop() {
		super.onStop();

		VGoSdk.getInstance().onStop(mainActivity);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

		VGoSdk.getInstance().onActivityResult(requestCode,resultCode,data);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Only replaces the stored intent. Later getIntent calls see the new one, but nothing here
		// acts on it.
		setIntent(intent);
	}
	@Override public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged (hasFocus);
		mUnityPlayer.windowFocusChanged (hasFocus);
	}

	@Override public void onConfigurationChanged (Configuration config)
	{
		super.onConfigurationChanged (config);
		mUnityPlayer.configurationChanged (config);
	}

	@Override
	protected void onDestroy() {

		// The SDK is torn down before the player, and both before the superclass.
		VGoSdk.getInstance().onDestroy(mainActivity);

		mUnityPlayer.destroy ();
		super.onDestroy();
	}
	/**
	 * Streams source into target in 1 KB chunks, creating the parent directories and the file
	 * first when target is absent. mkdirs also returns false when the directories already exist,
	 * so that error log alone does not mean failure. Both streams close in finally blocks, and an
	 * IOException, such as a missing source, reaches the caller.
	 */
	public static void copyFile(File source, File target) throws IOException {
		Log.i("Unity",source.getAbsolutePath());
		InputStream is = new FileInputStream(source);
		try {

			if(!target.exists()) {
				Log.i("Unity", "2" + target.getAbsolutePath());
				if(!target.getParentFile().mkdirs())
				{
					Log.e("Unity", "创建文件夹" + target.getParentFile() + "失败");
				}
				if(!target.createNewFile()){
					Log.e("Unity", "创建文件" + target.getAbsolutePath() + "失败");
				}
			}

            OutputStream os = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[1024];
                int length = 0;

                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }
	 @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to the player; other levels reach only the
        // superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        	mUnityPlayer.lowMemory();
    }
	//endregion
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to the player. Other key events pass through normal
		// dispatch, which then reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) 	{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 	{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) 		{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }

	/**
	 * Created in onCreate. Every lifecycle and input override here dereferences it, so none of
	 * them may run before onCreate has built it.
	 */
	protected UnityPlayer mUnityPlayer;
	
	// Override this to tweak the command line arguments passed to the Unity Android Player
	// The command line arguments are passed as a string, separated by spaces
	// Called from 'onCreate'
	// @param cmdLine the current command line arguments, may be null
	// @return the modified command line string or null
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}
	//region sdk

	private String ReadFromFile(String fileName)
	{
		// Returns all lines joined with no separators, so a file holding 3 and a newline yields
		// "3". A missing or unreadable file gives the empty string.
		String ret = "";
		try {
			InputStream inputStream = null;

			File f = new File(fileName);
			inputStream = new FileInputStream(f);

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();

			while ( (receiveString = bufferedReader.readLine()) != null )
			{
				stringBuilder.append(receiveString);
			}

			inputStream.close();
			ret = stringBuilder.toString();
		}
		catch (FileNotFoundException e) {
			Log.e("Unity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("Unity", "Can not read file: " + e.toString());
		}
		return ret;
	}
	private void WriteToFile(String fileName, String data)
	{
		try
		{
			// FileOutputStream truncates the file, so it ends up holding only data. A failure is
			// logged and not rethrown.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(fileName));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e)
		{
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}
	/**
	 * Called by SDKInterface.Login just before the SDK login starts; its body is empty.
	 */
	public void Login(boolean anonymous)
	{
	}
	//endregion
}
