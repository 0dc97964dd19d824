/*
 * Reads the global proxy from GlobalProxyProvider and wraps it unless it is absent or direct.
 * Callers therefore receive either null or a proxy that really routes traffic. ProxyOptions
 * reduces the JDK's proxy type to the two Kind values.
 */
package t3.common.net.proxy;

import java.net.Proxy;
import java.net.SocketAddress;

import t3.utils.app.net.GlobalProxyProvider;

/**
 * The application's proxy (Preferences, Network) for outside services.
 */
public class ProxyConfig {

    /** The proxy to use, or null for a direct connection. */
    public ProxyOptions getProxyOptions() {
        Proxy proxy = GlobalProxyProvider.getInstance().toProxy();
        return proxy == null || proxy.type() == Proxy.Type.DIRECT ? null : new ProxyOptions(proxy);
    }

    /** A proxy's kind and address. */
    public static final class ProxyOptions {
        private final Proxy proxy;

        ProxyOptions(Proxy proxy) {
            this.proxy = proxy;
        }

        public Kind getType() {
            // Reports any type other than SOCKS as HTTP; getProxyOptions never wraps a direct
            // proxy.
            return proxy.type() == Proxy.Type.SOCKS ? Kind.SOCKS : Kind.HTTP;
        }

        public SocketAddress getAddress() {
            return proxy.address();
        }
    }

    /** The kinds of proxy. */
    public enum Kind {
        HTTP, SOCKS;

        public Proxy.Type toProxyType() {
            // Reverses getType's mapping.
            return this == SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        }
    }
}
