// Stand-in for Facebook's ShareVideo (facebook-share): the share service isn't reachable here.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's ShareVideo, this one is not Parcelable.
 */
public final class ShareVideo {
    private final Uri m_LocalUrl;

    private ShareVideo(Uri localUrl) {
        m_LocalUrl = localUrl;
    }

    public Uri getLocalUrl() {
        return m_LocalUrl;
    }

    public static class Builder {
        private Uri m_LocalUrl;

        public Builder setLocalUrl(Uri localUrl) {
            m_LocalUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(m_LocalUrl);
        }
    }
}
