// Stand-in for Facebook's GameRequestContent (facebook-share): the game request service isn't
// reachable here.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String m_Title;
    private final String m_Message;

    private GameRequestContent(Builder b) {
        m_Title = b.m_Title;
        m_Message = b.m_Message;
    }

    public String getTitle() {
        return m_Title;
    }

    public String getMessage() {
        return m_Message;
    }

    public static class Builder {
        private String m_Title;
        private String m_Message;

        public Builder setTitle(String title) {
            m_Title = title;
            return this;
        }

        public Builder setMessage(String message) {
            m_Message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
