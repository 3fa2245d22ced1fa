// Stand-in for Facebook's ShareVideoContent (facebook-share): the share service isn't reachable here.
package com.facebook.share.model;

/**
 * Not Parcelable, unlike the SDK's, and takes no title, description or preview photo.
 */
public final class ShareVideoContent extends ShareContent {
    private final ShareVideo m_Video;

    private ShareVideoContent(Builder b) {
        super(b.m_ShareHashtag);
        m_Video = b.m_Video;
    }

    public ShareVideo getVideo() {
        return m_Video;
    }

    public static class Builder {
        private ShareVideo m_Video;
        private ShareHashtag m_ShareHashtag;

        public Builder setVideo(ShareVideo video) {
            m_Video = video;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            m_ShareHashtag = shareHashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
