// Stand-in for Facebook's SharePhotoContent (facebook-share): the share service isn't reachable here.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK's SharePhotoContent, this one is not Parcelable.
 */
public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> m_Photos;

    private SharePhotoContent(Builder b) {
        super(b.m_ShareHashtag);
        m_Photos = Collections.unmodifiableList(new ArrayList<>(b.m_Photos));
    }

    public List<SharePhoto> getPhotos() {
        return m_Photos;
    }

    public static class Builder {
        private final List<SharePhoto> m_Photos = new ArrayList<>();
        private ShareHashtag m_ShareHashtag;

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                m_Photos.add(photo);
            }
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            m_ShareHashtag = shareHashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
