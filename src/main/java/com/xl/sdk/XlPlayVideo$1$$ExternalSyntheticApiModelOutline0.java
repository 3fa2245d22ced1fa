/*
 * Static helper that passes an audio-focus request value to the given CustomVideoView.
 */
package com.xl.sdk;

public final class XlPlayVideo$1$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void setAudioFocusRequest(CustomVideoView customVideoView, int i) {
        customVideoView.setAudioFocusRequest(i);
    }
}
