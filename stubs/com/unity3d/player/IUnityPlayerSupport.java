// Stand-in for the Unity engine's player interfaces (the engine is not part of this project).
package com.unity3d.player;

public interface IUnityPlayerSupport {
    UnityPlayerForActivityOrService getUnityPlayerConnection();
}
