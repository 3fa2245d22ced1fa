// Stand-in for the AppsFlyer SDK's properties (the real 6.13.0 fails to load under the JVM's verifier).
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType { SHA256 }
}
