// Stand-in for Facebook's ShareHashtag (facebook-share): the share service isn't reachable here.
package com.facebook.share.model;

/**
 * Unlike the SDK's ShareHashtag, this one is not Parcelable.
 */
public class ShareHashtag {
    private final String m_Hashtag;

    private ShareHashtag(String hashtag) {
        m_Hashtag = hashtag;
    }

    public String getHashtag() {
        return m_Hashtag;
    }

    public static class Builder {
        private String m_Hashtag;

        public Builder setHashtag(String hashtag) {
            m_Hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(m_Hashtag);
        }
    }
}
