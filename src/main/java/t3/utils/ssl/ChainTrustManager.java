/*
 * X.509 trust manager that accepts a server chain when some certificate in it is currently valid
 * and signed by one of a fixed list of trusted certificates, and every certificate before it in
 * the chain is signed by its successor. The first trusted certificate that matches is recorded
 * and, if a consumer was given, passed to it. Client chains are never examined.
 */
package t3.utils.ssl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

/**
 * A trust manager that validates a cert chain against an original CA cert.
 *
 */
public class ChainTrustManager
	implements X509TrustManager
{

	/**
	 * Copied in the constructor, so later changes to the caller's list have no effect.
	 */
	private final List trustedCertificates;
	private Consumer certificateConsumer = null;
	/**
	 * Set only by checkServerTrusted, and overwritten by each successful check.
	 */
	private Certificate matchedCertificate = null;

	/**
	 * @param certificateConsumer - receives the trusted certificate that verified the server chain
	 */
	public ChainTrustManager(List trustedCertificates, Consumer certificateConsumer)
	{
		super();
		this.trustedCertificates = new ArrayList(trustedCertificates);
		this.certificateConsumer = certificateConsumer;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String string)
		throws CertificateException
	{
		// client certificates are not checked
	}

	@Override
	public void checkServerTrusted(X509Certificate[] serverCerts, String algo)
		throws CertificateException
	{
		Logger.debug("AuthType: {0}, # of certs {1}", algo, serverCerts.length);

		// Trusted certificates form the outer loop, so their list order decides which one is
		// reported when several would match.
		for (Certificate certificate : (List<Certificate>) trustedCertificates)
		{
			for (int i = 0; i < serverCerts.length; i++)
			{
				X509Certificate serverCert = serverCerts[i];
				try
				{
					// Example: chain [leaf, intermediate] with a trusted root. At i=0 the leaf
					// fails verification against the root key. At i=1 the intermediate verifies,
					// then verifyChainLink checks that the leaf is signed by the intermediate.
					serverCert.checkValidity();
					serverCert.verify(certificate.getPublicKey());
					verifyChainLink(serverCerts, i);
					matchedCertificate = certificate;
					if (certificateConsumer != null)
					{
						certificateConsumer.accept(matchedCertificate);
					}
					// a matching cert was found
					return;
				}
				catch (SignatureException | CertificateException
					| NoSuchAlgorithmException | InvalidKeyException
					| NoSuchProviderException e)
				{
					// not valid or not signed by this certificate;
					// keep on checking
				}

			}
		}

		// This is reached when no trusted certificate anchors any position in the chain, including
		// when the chain is empty.
		throw new CertificateException("No valid certificate found");
	}

	private static void verifyChainLink(X509Certificate[] serverCerts, int upTo)
		throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
		NoSuchProviderException, SignatureException
	{
		// Checks the links 0→1 up to (upTo-1)→upTo. With upTo 0 the loop does nothing, so a leaf
		// signed directly by a trusted certificate is enough.
		for (int i = 0; i < upTo; i++)
		{
			serverCerts[i].checkValidity();
			serverCerts[i].verify(serverCerts[i + 1].getPublicKey());
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// An empty array means no issuer list is advertised.
		return new X509Certificate[]
			{
			};
	}
}
