/*
 * Socket factory that routes every socket it makes through one Proxy, resolved from a ProxySource
 * when the factory is built. Each createSocket overload starts from newUnconnectedSocket, and the
 * overloads that take a target then pass it to connectSocket, which optionally binds and then
 * connects with no timeout.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.pmw.tinylog.Logger;

import t3.utils.connman.ProxySource;

public class ProxyBoundSocketFactory extends SocketFactory {

    private final Proxy proxy;

    /**
     * toProxy is called only here, so the factory must be rebuilt to pick up a different proxy.
     */
    public ProxyBoundSocketFactory(ProxySource proxySource) {
        this.proxy = proxySource.toProxy();
    }

    /**
     * Returned unconnected so the caller can connect it, for example with its own timeout.
     */
    @Override public Socket createSocket() throws IOException {
        return newUnconnectedSocket();
    }

    @Override public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return connectSocket(newUnconnectedSocket(), new InetSocketAddress(host, port), null);
    }

    @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        return connectSocket(newUnconnectedSocket(),
                new InetSocketAddress(host, port),
                new InetSocketAddress(localHost, localPort));
    }

    @Override public Socket createSocket(InetAddress address, int port) throws IOException {
        return connectSocket(newUnconnectedSocket(), new InetSocketAddress(address, port), null);
    }

    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return connectSocket(newUnconnectedSocket(), new InetSocketAddress(address, port),
                new InetSocketAddress(localAddress, localPort));
    }

    /**
     * The identity hash is logged because an unconnected Socket's toString carries no per-socket
     * detail, and the same number appears in the later connecting message, so both lines can be
     * matched.
     */
    private Socket newUnconnectedSocket() {
        Socket socket = new Socket(proxy);
        Logger.debug("socket "+socket+" (" + System.identityHashCode(socket) + ") is using "+ proxy);
        return socket;
    }

    // Closes the socket again if binding or connecting fails.
    private static Socket connectSocket(Socket socket, InetSocketAddress remoteAddress,
                                        InetSocketAddress localAddress) throws IOException {
        try {
            // A null local address skips bind, and the system then chooses the local side during
            // connect.
            if (localAddress != null) socket.bind(localAddress);
            Logger.debug("connecting "+socket+" (" + System.identityHashCode(socket) + ") to " + remoteAddress);
            socket.connect(remoteAddress);
            return socket;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // A failure while closing is attached to the original exception as suppressed, rather
            // than replacing it.
            try { socket.close(); } catch (IOException suppressed) { e.addSuppressed(suppressed); }
            throw e;
        }
    }
}
