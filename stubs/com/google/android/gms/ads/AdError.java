// Stand-in for Google Mobile Ads' AdError: ad services aren't on these machines.
package com.google.android.gms.ads;

public class AdError {
    private final int m_nCode;
    private final String m_kMessage;

    public AdError(int code, String message) {
        m_nCode = code;
        m_kMessage = message;
    }

    public String getMessage() { return m_kMessage; }

    @Override
    public String toString() { return "{ Code: " + m_nCode + ", Message: " + m_kMessage + " }"; }
}
