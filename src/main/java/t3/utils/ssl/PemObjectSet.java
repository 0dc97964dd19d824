/*
 * Holds the objects read from a PEM source and converts them on request. Certificates come from
 * certificate holders and trusted certificate blocks. Private keys come from plain or encrypted
 * PEM key pairs and from plain or encrypted PKCS#8 blocks. Objects of any other type are skipped
 * by both conversions.
 */
package t3.utils.ssl;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.X509TrustedCertificateBlock;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

public class PemObjectSet
{
	/**
	 * Kept by reference and read on every call. Each getter converts the objects afresh.
	 */
	private final List objects;

	public PemObjectSet(List objects)
	{
		this.objects = objects;
	}

	List getCertificates()
		throws CertificateException
	{
		List certificates = new ArrayList();

		for (Object o : objects)
		{
			// Objects that are not certificates convert to null and are skipped.
			X509Certificate cert = toCertificate(o);
			if (cert != null)
			{
				certificates.add(cert);
			}
		}
		return certificates;
	}

	/**
	 * Returns all the private keys without using a password. Encrypted
	 * private keys cause a CertificateException.
	 */
	List getPrivateKeys()
		throws CertificateException, PKCSException, IOException
	{
		// A null password means any encrypted key throws CertificateException.
		return getPrivateKeysWithPassword(null);
	}

	/**
	 * Returns all the private keys
	 */
	List getPrivateKeysWithPassword(char[] passwd)
		throws CertificateException, PKCSException, IOException
	{
		// The first object that fails to convert aborts the call, so no partial list is returned.
		List privkeys = new ArrayList();
		for (Object o : objects)
		{
			PrivateKey pvt = toPrivateKey(o, passwd);
			if (pvt != null)
			{
				privkeys.add(pvt);
			}
		}
		return privkeys;
	}

	private X509Certificate toCertificate(Object o)
		throws CertificateException
	{
		// Both certificate forms go through the shared converter. For a trusted block only the
		// certificate part is used.
		if (o instanceof X509CertificateHolder)
		{
			X509CertificateHolder certHolder = (X509CertificateHolder) o;
			return PemFileUtils.certificateConverter.getCertificate(certHolder);
		}
		else if (o instanceof X509TrustedCertificateBlock)
		{
			X509TrustedCertificateBlock x509b = (X509TrustedCertificateBlock) o;
			return PemFileUtils.certificateConverter.getCertificate(x509b.getCertificateHolder());
		}
		return null;
	}

	final PrivateKey toPrivateKey(Object object, char[] password)
		throws CertificateException, PKCSException, IOException
	{
		// Null and zero-length passwords both count as no password.
		final boolean hasPassword = ((password != null) && (password.length > 0));
		JcaPEMKeyConverter privKeyConverter = new JcaPEMKeyConverter();
		// Encrypted traditional PEM key pair: decrypt it, then keep only the private half.
		if (object instanceof PEMEncryptedKeyPair)
		{
			PEMEncryptedKeyPair ckp = (PEMEncryptedKeyPair) object;
			if (!hasPassword)
			{
				throw new CertificateException("certificate's private key requires password");
			}
			KeyPair kp = privKeyConverter.getKeyPair(
				ckp.decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(password)));
			return kp.getPrivate();
		}
		else if (object instanceof PEMKeyPair)
		{
			final KeyPair kp = privKeyConverter.getKeyPair((PEMKeyPair) object);
			return kp.getPrivate();
		}
		else if (object instanceof PKCS8EncryptedPrivateKeyInfo)
		{
			final PKCS8EncryptedPrivateKeyInfo pkcs8 = (PKCS8EncryptedPrivateKeyInfo) object;
			if (!hasPassword)
			{
				throw new CertificateException("certificate's private key requires password");
			}
			try
			{
				// try the OpenSSL PKCS#8 decryptor first
				return privKeyConverter.getPrivateKey(pkcs8.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password)));

			}
			catch (Exception ex)
			{
				// fall back to the PKCS PBE decryptor
				return privKeyConverter.getPrivateKey(pkcs8.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().build(password)));
			}
		}
		else if (object instanceof PrivateKeyInfo)
		{
			final PrivateKeyInfo pkInfo = (PrivateKeyInfo) object;
			return privKeyConverter.getPrivateKey(pkInfo);
		}
		// Certificates and other objects are not keys, so null is returned.
		return null;
	}

}
