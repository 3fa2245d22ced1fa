// Stand-in for the Unity engine's permission request (the engine is not part of this project):
// the permissions the game asks for, requested from the activity by the player.
package com.unity3d.player;

public class PermissionRequest {
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequest(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }
}
