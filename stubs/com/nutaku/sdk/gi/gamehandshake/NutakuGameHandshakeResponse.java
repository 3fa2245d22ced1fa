// Stand-in for the Nutaku SDK's game handshake reply (the Nutaku platform is not served here).
package com.nutaku.sdk.gi.gamehandshake;

public class NutakuGameHandshakeResponse {
    private final boolean m_bSuccess;
    private final int m_nResponseCode;
    private final String m_kErrorMessage;
    private final String m_kBody;
    private final int m_nDestinationResponseCode;
    private final String m_kDestinationResponseBody;

    public NutakuGameHandshakeResponse(boolean success, int responseCode, String errorMessage, String body,
                                       int destinationResponseCode, String destinationResponseBody) {
        m_bSuccess = success;
        m_nResponseCode = responseCode;
        m_kErrorMessage = errorMessage;
        m_kBody = body;
        m_nDestinationResponseCode = destinationResponseCode;
        m_kDestinationResponseBody = destinationResponseBody;
    }

    public boolean isSuccess() { return m_bSuccess; }
    public int getResponseCode() { return m_nResponseCode; }
    public String getErrorMessage() { return m_kErrorMessage; }
    public String getBody() { return m_kBody; }
    public int getDestinationResponseCode() { return m_nDestinationResponseCode; }
    public String getDestinationResponseBody() { return m_kDestinationResponseBody; }
}
