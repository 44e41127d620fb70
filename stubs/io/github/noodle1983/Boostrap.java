/*
 * Stand-in for the native hot-patch loader, which no registry serves. The real one loads the
 * game's patched native libraries from filesDir before Unity starts; this one only logs the paths.
 */
package io.github.noodle1983;

import android.util.Log;

public class Boostrap {
    public static void InitNativeLibBeforeUnityPlay(String filesDir, String obbPath) {
        Log.i("Boostrap", "InitNativeLibBeforeUnityPlay " + filesDir + " obb=" + obbPath);
    }
}
