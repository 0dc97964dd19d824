/*
 * Immutable protocol, host and port for a proxy. toProxy turns them into a java.net.Proxy, and
 * equals and hashCode make instances compare as values.
 */
package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

public class ProxyParameters {

    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public ProxyParameters(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * NONE yields Proxy.NO_PROXY, so the placeholder host and port are not used in that case. For
     * HTTP with host "proxy" and port 8080, the result is an HTTP Proxy to proxy:8080.
     * InetSocketAddress resolves the host here and throws IllegalArgumentException for a port
     * outside 0 to 65535. A null protocol throws NullPointerException.
     */
    public Proxy toProxy() {
        switch (protocol) {
            case HTTP:
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            case SOCKS:
                return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, port));
            default:
                return Proxy.NO_PROXY;
        }
    }

    @Override
    public String toString() {
        return "ProxyParameters{" +
                "protocol='" + protocol + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means an object equals only objects of its exact class, which keeps
        // equals symmetric with the subclass override that adds the type.
        if (o == null || getClass() != o.getClass()) return false;
        final ProxyParameters that = (ProxyParameters) o;
        return port == that.port &&
                Objects.equals(protocol, that.protocol) &&
                Objects.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, port);
    }
}
