/*
 * Stand-in for the Unity engine's player lifecycle callbacks, which no registry serves.
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
