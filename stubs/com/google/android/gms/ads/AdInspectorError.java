// Stand-in for Google Mobile Ads' AdInspectorError: ad services aren't on these machines.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) { super(code, message); }
}
