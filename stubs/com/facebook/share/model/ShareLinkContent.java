// Stand-in for Facebook's ShareLinkContent (facebook-share): the share service isn't reachable here.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's ShareLinkContent, this one is not Parcelable, and its builder takes no people,
 * place, page or ref.
 */
public final class ShareLinkContent extends ShareContent {
    private final Uri m_ContentUrl;
    private final String m_Quote;

    private ShareLinkContent(Builder b) {
        super(b.m_ShareHashtag);
        m_ContentUrl = b.m_ContentUrl;
        m_Quote = b.m_Quote;
    }

    public Uri getContentUrl() {
        return m_ContentUrl;
    }

    public String getQuote() {
        return m_Quote;
    }

    public static class Builder {
        private Uri m_ContentUrl;
        private String m_Quote;
        private ShareHashtag m_ShareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            m_ContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            m_Quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            m_ShareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
