/*
 * Stands in for a TLS socket before any address is known. A plain socket and a never-connected TLS
 * placeholder are created up front. Until connect, TLS setters and getters go to the placeholder,
 * and handshake listeners are queued. connect links the plain socket, wraps it in a TLS socket
 * from the factory, copies client mode, session creation and parameters from the placeholder,
 * hands over the queued listeners and closes the placeholder. From then on TLS calls reach the
 * wrapping socket, while addresses and socket options always go to the plain one.
 */
package t3.utils.connman.pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An unconnected TLS socket, as connection pools ask for. connect opens a plain socket from the
 * socket factory (directly or through a proxy) and then layers TLS over it. TLS settings made before
 * connect are carried over; the server names of the given SSLParameters, when set, replace the ones
 * set on the socket. Socket options go to the plain socket.
 */
public class PooledSslSocket extends SSLSocket {

    /**
     * Makes both the placeholder and the layered socket, so both start from the same factory
     * defaults.
     */
    private final SSLSocketFactory sslSocketFactory;
    /**
     * Only its server names are used, and only when they are set.
     */
    private final SSLParameters sslParameters;
    /**
     * Carries the TCP connection and every socket option; it is unconnected until connect.
     */
    private final Socket plain;
    /** Holds the TLS settings until connect; it is never connected itself. */
    private final SSLSocket settings;
    /**
     * Listeners added before connect; they are handed to the layered socket when it is made.
     */
    private final List<HandshakeCompletedListener> listeners = new ArrayList<>();
    /**
     * Null until connect finishes; isConnected reports only whether this is set.
     */
    private SSLSocket ssl;

    public PooledSslSocket(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, SSLParameters sslParameters)
            throws IOException {
        this.sslSocketFactory = sslSocketFactory;
        this.sslParameters = sslParameters;
        this.plain = socketFactory.createSocket();
        this.settings = (SSLSocket) sslSocketFactory.createSocket();
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        // A timeout of zero places no limit on the plain connect.
        connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // If this throws, nothing else changes: the placeholder stays in use and isConnected stays
        // false.
        plain.connect(endpoint, timeout);
        // The cast requires an InetSocketAddress. Its host string, which is the name as given when
        // one was given, goes to the layered socket for the handshake.
        InetSocketAddress address = (InetSocketAddress) endpoint;
        // With autoClose true, closing the layered socket also closes the plain one.
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(plain, address.getHostString(), address.getPort(), true);
        socket.setUseClientMode(settings.getUseClientMode());
        socket.setEnableSessionCreation(settings.getEnableSessionCreation());
        // Taken from the placeholder, so protocols, cipher suites and other parameters set before
        // connect carry over.
        SSLParameters parameters = settings.getSSLParameters();
        // Server names given at construction replace those set on the placeholder; when they are
        // null, the placeholder's names stand.
        if (sslParameters != null && sslParameters.getServerNames() != null) {
            parameters.setServerNames(sslParameters.getServerNames());
        }
        socket.setSSLParameters(parameters);
        // Queued listeners are attached before any handshake can start.
        listeners.forEach(socket::addHandshakeCompletedListener);
        // Closed once its settings are copied; tls() stops returning it as soon as ssl is set
        // below.
        settings.close();
        // Set last, so a failure in any step above leaves the socket reporting not connected.
        ssl = socket;
    }

    /** The TLS layer once connected, the settings holder before. */
    private SSLSocket tls() {
        return ssl != null ? ssl : settings;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Before connect this reaches the unconnected placeholder, which has no stream to give.
        return tls().getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return tls().getOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        // Closes from the outside in: the layered socket, then the placeholder, then the plain
        // socket, which the layered socket's auto close may already have closed.
        if (ssl != null) {
            ssl.close();
        }
        settings.close();
        plain.close();
    }

    @Override
    public boolean isConnected() {
        // Stays true after close, as on a plain Java socket; isClosed is what tells a closed
        // socket apart.
        return ssl != null;
    }

    @Override
    public boolean isClosed() {
        return plain.isClosed();
    }

    @Override
    public SSLParameters getSSLParameters() {
        // Before connect this reads the placeholder, whose parameters connect copies; afterwards
        // it reads the layered socket.
        return tls().getSSLParameters();
    }

    @Override
    public void setSSLParameters(SSLParameters params) {
        // Parameters set before connect reach the layered socket only through the copy that
        // connect makes.
        tls().setSSLParameters(params);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return tls().getSupportedCipherSuites();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return tls().getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        tls().setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedProtocols() {
        return tls().getSupportedProtocols();
    }

    @Override
    public String[] getEnabledProtocols() {
        return tls().getEnabledProtocols();
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        tls().setEnabledProtocols(protocols);
    }

    @Override
    public SSLSession getSession() {
        return tls().getSession();
    }

    @Override
    public SSLSession getHandshakeSession() {
        return tls().getHandshakeSession();
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        // Routed like the TLS settings: straight to the layered socket once connected, otherwise
        // queued for connect.
        if (ssl != null) {
            ssl.addHandshakeCompletedListener(listener);
        } else {
            listeners.add(listener);
        }
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        if (ssl != null) {
            ssl.removeHandshakeCompletedListener(listener);
        } else {
            // Removing a listener before connect takes it out of the queue, so connect never
            // attaches it.
            listeners.remove(listener);
        }
    }

    @Override
    public void startHandshake() throws IOException {
        tls().startHandshake();
    }

    @Override
    public void setUseClientMode(boolean mode) {
        // Client mode set before connect is copied into the layered socket by connect.
        tls().setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode() {
        return tls().getUseClientMode();
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        tls().setNeedClientAuth(need);
    }

    @Override
    public boolean getNeedClientAuth() {
        return tls().getNeedClientAuth();
    }

    @Override
    public void setWantClientAuth(boolean want) {
        tls().setWantClientAuth(want);
    }

    @Override
    public boolean getWantClientAuth() {
        return tls().getWantClientAuth();
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        // Like client mode, this is copied over by connect when set beforehand.
        tls().setEnableSessionCreation(flag);
    }

    @Override
    public boolean getEnableSessionCreation() {
        return tls().getEnableSessionCreation();
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException {
        // Binds the plain socket, so it has to happen before connect to take effect.
        plain.bind(bindpoint);
    }

    @Override
    public boolean isBound() {
        return plain.isBound();
    }

    @Override
    public InetAddress getInetAddress() {
        // Address getters read the plain socket, which holds the actual TCP endpoint both before
        // and after the TLS layer exists.
        return plain.getInetAddress();
    }

    @Override
    public int getPort() {
        return plain.getPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return plain.getRemoteSocketAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return plain.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return plain.getLocalPort();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return plain.getLocalSocketAddress();
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        // Options go to the plain socket at any time. The layered socket runs over that same
        // connection, so the options also shape the TLS traffic.
        plain.setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return plain.getTcpNoDelay();
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException {
        plain.setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException {
        return plain.getSoLinger();
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        // Reads through the layered socket wait on the plain socket, so this timeout bounds them
        // too.
        plain.setSoTimeout(timeout);
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return plain.getSoTimeout();
    }

    @Override
    public void setSendBufferSize(int size) throws SocketException {
        plain.setSendBufferSize(size);
    }

    @Override
    public int getSendBufferSize() throws SocketException {
        return plain.getSendBufferSize();
    }

    @Override
    public void setReceiveBufferSize(int size) throws SocketException {
        plain.setReceiveBufferSize(size);
    }

    @Override
    public int getReceiveBufferSize() throws SocketException {
        return plain.getReceiveBufferSize();
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        plain.setKeepAlive(on);
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return plain.getKeepAlive();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException {
        plain.setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return plain.getTrafficClass();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException {
        plain.setReuseAddress(on);
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return plain.getReuseAddress();
    }

    @Override
    public <T> Socket setOption(SocketOption<T> name, T value) throws IOException {
        plain.setOption(name, value);
        // Returns this wrapper rather than the plain socket, so chained calls stay on it.
        return this;
    }

    @Override
    public <T> T getOption(SocketOption<T> name) throws IOException {
        return plain.getOption(name);
    }

    @Override
    public Set<SocketOption<?>> supportedOptions() {
        return plain.supportedOptions();
    }

    @Override
    public void shutdownInput() throws IOException {
        // Shutdown goes through the layered socket after connect, and through the placeholder
        // before it.
        tls().shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        tls().shutdownOutput();
    }

    @Override
    public boolean isInputShutdown() {
        return tls().isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return tls().isOutputShutdown();
    }

    @Override
    public String toString() {
        // Shows the layered socket once connected, and the plain one with its addresses before
        // that.
        return "PooledSslSocket[" + (ssl != null ? ssl : plain) + "]";
    }
}
