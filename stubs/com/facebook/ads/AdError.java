// Stand-in for Audience Network's AdError (audience-network-sdk): the ad service isn't reachable here.
package com.facebook.ads;

public class AdError {
    private final String m_Message;

    AdError(String message) {
        m_Message = message;
    }

    public String getErrorMessage() {
        return m_Message;
    }
}
