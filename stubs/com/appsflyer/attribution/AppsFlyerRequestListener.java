// Stand-in for the AppsFlyer SDK's request listener (the real 6.13.0 fails to load under the JVM's
// verifier and never calls back).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();
    void onError(int code, String description);
}
