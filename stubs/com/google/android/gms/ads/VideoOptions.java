// Stand-in for Google Mobile Ads' VideoOptions: ad services aren't on these machines (stand-in native
// ads carry no video, so the options are only accepted).
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) { return this; }

        public Builder setCustomControlsRequested(boolean requested) { return this; }

        public VideoOptions build() { return new VideoOptions(); }
    }
}
