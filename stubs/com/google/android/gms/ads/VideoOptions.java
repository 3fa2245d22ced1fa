// Stand-in for Google Mobile Ads' VideoOptions: ad services aren't on these machines (stand-in native
// ads carry no video).
package com.google.android.gms.ads;

public class VideoOptions {
    final boolean m_bStartMuted;
    final boolean m_bCustomControlsRequested;

    private VideoOptions(boolean startMuted, boolean customControls) {
        m_bStartMuted = startMuted;
        m_bCustomControlsRequested = customControls;
    }

    public static class Builder {
        private boolean m_bStartMuted = true;
        private boolean m_bCustomControlsRequested;

        public Builder setStartMuted(boolean startMuted) { m_bStartMuted = startMuted; return this; }

        public Builder setCustomControlsRequested(boolean requested) { m_bCustomControlsRequested = requested; return this; }

        public VideoOptions build() { return new VideoOptions(m_bStartMuted, m_bCustomControlsRequested); }
    }
}
