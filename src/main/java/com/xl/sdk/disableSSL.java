/*
 * Installs process-wide defaults for HttpsURLConnection. The socket factory's trust manager logs
 * each certificate check and passes it to the platform's default X509 trust manager. The hostname
 * verifier logs each host and returns whatever the previous default verifier decides.
 * findX509TrustManager supplies the default manager that the wrapper delegates to. Only the
 * defaults change, so connections created before disableSSLVerification runs keep their earlier
 * factory and verifier.
 */
package com.xl.sdk;

import android.util.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class disableSSL {
    public void disableSSLVerification() {
        try {
            // Initialising with a null KeyStore makes the factory load the platform's default
            // trust store, so the found manager applies the system's normal CA checks.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = findX509TrustManager(tmf.getTrustManagers());
            // Without an X509 manager there is nothing to delegate to, so the method returns and
            // leaves the existing defaults untouched.
            if (defaultTrustManager == null) {
                return;
            }

            TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    Log.i("TrustManager", "checkClientTrusted: " + authType);
                    // Any CertificateException from the default manager propagates out of this
                    // method and fails the handshake.
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    Log.i("TrustManager", "checkClientTrusted: " + authType);
                    // Delegation keeps the default server checks in force; a rejected chain throws
                    // and the connection is not established.
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            } };

            SSLContext sc = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered, and the single
            // wrapper is the only trust manager consulted.
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // The old default is captured before it is replaced, so the new verifier delegates to
            // it rather than to itself.
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.i("HostnameVerifier", "hostname: " + hostname);
                    return defaultVerifier.verify(hostname, session);
                }
            });
        } catch (KeyManagementException e) {
            // Failures are only printed and the caller is not told; a failure before the factory
            // is set leaves the earlier defaults in place.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first X509TrustManager in the array, or null when the array is null, empty or
     * holds none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] managers) {
        if (managers != null) {
            for (TrustManager tm : managers) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        }
        return null;
    }
}
