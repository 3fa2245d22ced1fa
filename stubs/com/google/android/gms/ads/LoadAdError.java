// Stand-in for Google Mobile Ads' LoadAdError: ad services aren't on these machines. No response info
// when the request was never sent.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo m_ResponseInfo;

    public LoadAdError(int code, String message, ResponseInfo responseInfo) {
        super(code, message);
        m_ResponseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() { return m_ResponseInfo; }
}
