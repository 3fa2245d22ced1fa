// Stand-in for Facebook's GameRequestContent (facebook-share): the game request service isn't
// reachable here. The stand-in dialog shows nothing, so the title is only accepted.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String m_Message;

    private GameRequestContent(Builder b) {
        m_Message = b.m_Message;
    }

    public String getMessage() {
        return m_Message;
    }

    public static class Builder {
        private String m_Message;

        public Builder setTitle(String title) {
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
