// Stand-in for Facebook's Sharer (facebook-share): the share service isn't reachable here.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String m_PostId;

        public Result(String postId) {
            m_PostId = postId;
        }

        public String getPostId() {
            return m_PostId;
        }
    }
}
