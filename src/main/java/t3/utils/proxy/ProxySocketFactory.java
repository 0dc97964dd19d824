/*
 * Socket factory that creates sockets through a configurable Proxy and connects them with a
 * timeout; by default it uses no proxy and 5000 ms. Every constructor funnels into the (Proxy,
 * int) form, and each connecting overload goes through connectSocket, which creates the socket,
 * binds it if a local address is given, and connects it.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.pmw.tinylog.Logger;

public class ProxySocketFactory extends SocketFactory {

    /**
     * Connect timeout in milliseconds, passed to Socket.connect, where 0 means waiting without
     * limit.
     */
    public static final int DEFAULT_TIMEOUT = 5000;
    private Proxy proxy;
    private int timeout;

    public ProxySocketFactory() {
        this(Proxy.NO_PROXY, DEFAULT_TIMEOUT);
    }

    /**
     * An address and port passed as a String and an int always produce an HTTP proxy; a SOCKS
     * proxy needs the Proxy constructor.
     */
    public ProxySocketFactory(String proxyAddress, int proxyPort) {
        this(createHttpProxy(proxyAddress, proxyPort), DEFAULT_TIMEOUT);
    }

    public ProxySocketFactory(Proxy proxy) {
        this(proxy, DEFAULT_TIMEOUT);
    }

    public ProxySocketFactory(int timeout) {
        this(Proxy.NO_PROXY, timeout);
    }

    public ProxySocketFactory(Proxy proxy, int timeout) {
        this.proxy = proxy;
        this.timeout = timeout;
    }

    /**
     * The caller connects this socket, so the factory timeout does not apply to it.
     */
    @Override
    public Socket createSocket() {
        return new Socket(proxy);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return connectSocket(new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connectSocket(new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connectSocket(new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connectSocket(new InetSocketAddress(address, port), new InetSocketAddress(localAddress, localPort));
    }

    /**
     * A connect that takes longer than the timeout throws SocketTimeoutException from
     * Socket.connect.
     */
    private Socket connectSocket(InetSocketAddress remoteAddress, InetSocketAddress local) throws IOException {
        final Socket socket = new Socket(this.proxy);
        if (local != null) {
            socket.bind(local);
        }
        Logger.debug("Connecting to {}", remoteAddress);
        socket.connect(remoteAddress, this.timeout);
        return socket;
    }


    /**
     * InetSocketAddress resolves the address at construction, so lookup happens when the factory
     * is built.
     */
    private static Proxy createHttpProxy(String address, int port) {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address, port));
    }
}
