// Stand-in for the Unity engine's permission request (the engine is not part of this project):
// the permissions the game asks for, requested from the activity by the player. The engine makes
// these when the game asks; the engine isn't here, so none is made.
package com.unity3d.player;

public class PermissionRequest {
    final String[] permissions;
    final int requestCode;

    private PermissionRequest(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }
}
