// Stand-in for the AIHelp SDK's user info (net.aihelp doesn't resolve here).
package net.aihelp.config;

public class UserConfig {
    private final String m_kUserId;
    private final String m_kServerId;
    private final String m_kUserName;
    private final String m_kUserTags;

    private UserConfig(Builder b) {
        m_kUserId = b.m_kUserId;
        m_kServerId = b.m_kServerId;
        m_kUserName = b.m_kUserName;
        m_kUserTags = b.m_kUserTags;
    }

    @Override
    public String toString() {
        return "user " + m_kUserId + ", server " + m_kServerId + ", name " + m_kUserName + ", tags " + m_kUserTags;
    }

    public static class Builder {
        private String m_kUserId = "";
        private String m_kServerId = "";
        private String m_kUserName = "";
        private String m_kUserTags = "";

        public Builder setUserId(String userId) { m_kUserId = userId; return this; }
        public Builder setServerId(String serverId) { m_kServerId = serverId; return this; }
        public Builder setUserName(String userName) { m_kUserName = userName; return this; }
        public Builder setUserTags(String userTags) { m_kUserTags = userTags; return this; }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
