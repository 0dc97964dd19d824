/*
 * Meant to serve as an SSLContext's trust manager, so that TLS handshakes accept any certificate
 * chain without checking it.
 */
package t3.utils.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that trusts every certificate chain, for servers with self-signed or otherwise
 * invalid certificates. Host name verification, when the socket asks for it, still applies.
 */
public class AcceptAllTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // every client is trusted
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // every server is trusted
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty issuer list names no trusted authority; the check methods above accept chains
        // regardless.
        return new X509Certificate[0];
    }
}
