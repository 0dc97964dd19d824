/*
 * SSLSocketFactory that first opens a plain socket from the given SocketFactory, layers TLS over
 * it with the given SSLSocketFactory, and applies the stored SSLParameters before handing the
 * socket out. Unconnected sockets are delegated to PooledSslSocket, which receives the same
 * factories and parameters. Cipher-suite queries are forwarded to the wrapped SSL factory.
 */
package t3.utils.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A wrapper SSLSocketFactory that will update the SSLSocket based on the given SSLParameters.
 *
 */
class SslParamsSocketFactory
	extends SSLSocketFactory
{

	private final SSLSocketFactory sslSocketFactory;
	private final SSLParameters sslParameters;
	private final SocketFactory socketFactory;

	// the builder that created this factory
	final SslFactoryBuilder owner;

	public SslParamsSocketFactory(SslFactoryBuilder owner, SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, SSLParameters sslParameters)
	{
		this.owner = owner;
		this.socketFactory = socketFactory;
		this.sslSocketFactory = sslSocketFactory;
		this.sslParameters = sslParameters;
	}

	@Override
	public Socket createSocket(String host, int port)
		throws IOException, UnknownHostException
	{
		// The plain connection is made first, so connecting goes through socketFactory. The TLS
		// layer is created with autoClose true, so closing it also closes the plain socket.
		Socket socket = socketFactory.createSocket(host, port);
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, true);

		applyParameters(sslSocket);

		return sslSocket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
		throws IOException, UnknownHostException
	{
		Socket socket = socketFactory.createSocket(host, port, localHost, localPort);
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, true);

		applyParameters(sslSocket);

		return sslSocket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port)
		throws IOException
	{
		Socket socket = socketFactory.createSocket(host, port);
		// The peer host given to the TLS layer is the numeric address text, not a host name.
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host.getHostAddress(), port, true);

		applyParameters(sslSocket);

		return sslSocket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
		throws IOException
	{
		Socket socket = socketFactory.createSocket(address, port, localAddress, localPort);
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, address.getHostAddress(), port, true);

		applyParameters(sslSocket);

		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// No connection is made here. The factories and parameters are passed on to
		// PooledSslSocket.
		return new t3.utils.connman.pool.PooledSslSocket(socketFactory, sslSocketFactory, sslParameters);
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return sslSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return sslSocketFactory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket socket, String s, int i, boolean b)
		throws IOException
	{
		// Layers TLS over a socket the caller already has, passing the caller's autoClose flag
		// through unchanged.
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, s, i, b);
		applyParameters(sslSocket);
		return sslSocket;
	}

	private void applyParameters(SSLSocket socket)
	{
		// With null parameters the socket keeps the SSL factory's defaults.
		if (sslParameters != null)
		{
			socket.setSSLParameters(sslParameters);
		}
	}
}
