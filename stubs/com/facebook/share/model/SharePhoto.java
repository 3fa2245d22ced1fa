// Stand-in for Facebook's SharePhoto (facebook-share): the share service isn't reachable here.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Unlike the SDK's SharePhoto, this one is not Parcelable and keeps no caption.
 */
public final class SharePhoto {
    private final Bitmap m_Bitmap;
    private final Uri m_ImageUrl;

    private SharePhoto(Builder b) {
        m_Bitmap = b.m_Bitmap;
        m_ImageUrl = b.m_ImageUrl;
    }

    public Bitmap getBitmap() {
        return m_Bitmap;
    }

    public Uri getImageUrl() {
        return m_ImageUrl;
    }

    public static class Builder {
        private Bitmap m_Bitmap;
        private Uri m_ImageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            m_Bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            m_ImageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
