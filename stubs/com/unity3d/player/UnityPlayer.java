/*
 * Stand-in for the Unity engine's player view, which no registry serves. It runs no game: it keeps
 * the current activity, and logs under the tag "Unity" each message sent to the game's scripts and
 * each call the activity forwards to the player.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** What the game object's script would receive: logged as "object.method: message". */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + ": " + message);
    }

    public void resume() {
        Log.d("Unity", "player resume");
    }

    public void pause() {
        Log.d("Unity", "player pause");
    }

    public void destroy() {
        Log.d("Unity", "player destroy");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("Unity", "player windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration config) {
        Log.d("Unity", "player configurationChanged");
    }

    public void lowMemory() {
        Log.d("Unity", "player lowMemory");
    }

    public boolean injectEvent(InputEvent event) {
        Log.d("Unity", "player injectEvent " + event);
        return true;
    }
}
