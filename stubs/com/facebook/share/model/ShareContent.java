// Stand-in for Facebook's ShareContent (facebook-share): the share service isn't reachable here.
// The base of what a ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
    private final ShareHashtag m_ShareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        m_ShareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return m_ShareHashtag;
    }
}
