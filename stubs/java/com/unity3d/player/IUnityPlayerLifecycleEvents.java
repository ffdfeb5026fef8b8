package com.unity3d.player;

/**
 * Stand-in for Unity's com.unity3d.player.IUnityPlayerLifecycleEvents (the Unity engine is not
 * available here; see UnityPlayer): what the player tells its host activity when it unloads or
 * quits.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
