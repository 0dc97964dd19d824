/*
 * Builds TLS set-up from the JDK's default trusted certificates: first a trust manager factory,
 * then an SSL context that uses it.
 */
package t3.eldanex.gui.chatGPT;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS set-up of the AI helper's calls to the model services: the JDK's trusted certificates.
 */
public final class TlsSupport {

    private TlsSupport() {
    }

    public static TrustManagerFactory createTrustManagerFactory() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With a null KeyStore, the factory falls back to the JDK's default trust store.
        factory.init((KeyStore) null);
        return factory;
    }

    public static SSLContext createSslContext(TrustManagerFactory factory) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source uses the
        // default.
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }
}
