/*
 * Replaces two process-wide defaults of HttpsURLConnection with ones backed by the platform. One
 * is a socket factory from an SSLContext whose trust manager delegates to the system trust store;
 * the other is a hostname verifier that defers to the verifier captured at class load.
 * installPlatformTrust is the entry point. It installs the socket factory first and the verifier
 * second, and both apply to connections created afterwards that do not set their own.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslTrustConfig {

    /**
     * Captured once at class load, before installPlatformTrust replaces the default, so the
     * wrapper below calls the original verifier rather than itself.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * 使用系统证书校验
     *
     * @throws Exception
     */
    private static void installPlatformSslContext() throws Exception {
        // Create a trust manager that validates certificate chains with the platform trust store
        TrustManager[] trustManagers = new TrustManager[]{new PlatformTrustManager()};
        // Install the trust manager
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its own source.
        sc.init(null, trustManagers,
                null);
        // Only connections created after this call pick up the new factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * If building the SSLContext throws, the hostname verifier is never installed, because it is
     * set only after installPlatformSslContext returns.
     */
    public static void installPlatformTrust() throws Exception {
        // Create host name verifier backed by the platform verifier
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return PLATFORM_VERIFIER.verify(hostname, session);
            }
        };
        // Install the trust manager
        installPlatformSslContext();
        // Install the host verifier
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    static class PlatformTrustManager implements X509TrustManager, TrustManager {

        private final X509TrustManager platformManager;

        /**
         * Initializing the default algorithm with a null KeyStore loads the system CA store; the
         * first X509TrustManager found is kept.
         */
        PlatformTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        found = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                // A provider failure surfaces from the constructor as an unchecked
                // IllegalStateException, which installPlatformTrust passes on to its caller.
                throw new IllegalStateException(e);
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            platformManager = found;
        }

        /**
         * All three methods forward unchanged, so a chain the platform rejects still throws
         * CertificateException.
         */
        public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            platformManager.checkServerTrusted(arg0, arg1);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return platformManager.getAcceptedIssuers();
        }

        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            platformManager.checkClientTrusted(arg0, arg1);
        }
    }

}
