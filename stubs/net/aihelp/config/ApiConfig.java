// Stand-in for the AIHelp SDK's show settings (net.aihelp doesn't resolve here): the entrance to open.
package net.aihelp.config;

public class ApiConfig {
    private final String m_kEntranceId;

    private ApiConfig(String entranceId) {
        m_kEntranceId = entranceId;
    }

    public String getEntranceId() {
        return m_kEntranceId;
    }

    public static class Builder {
        private String m_kEntranceId = "";

        public Builder setEntranceId(String entranceId) {
            m_kEntranceId = entranceId;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(m_kEntranceId);
        }
    }
}
