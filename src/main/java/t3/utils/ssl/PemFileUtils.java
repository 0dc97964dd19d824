/*
 * Static helpers for reading PEM files into certificates and private keys, writing them back as
 * PEM, and reading subject names. readPemFile opens a file and parsePemObjects collects every
 * object that SkippingPemParser yields into a PemObjectSet, which converts them into certificates
 * or keys. extractCertificateInfo wraps this and reports failures as text instead of throwing. All
 * certificate conversion uses the shared converter below.
 */
package t3.utils.ssl;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.pkcs.PKCSException;
import org.pmw.tinylog.Logger;

import t3.utils.ExceptionFormatter;
import t3.utils.ssl.certs.CertificateProviderException;

public class PemFileUtils
{
	/**
	 * Shared with PemObjectSet. The static block sets its BouncyCastle provider when the class
	 * loads, before any conversion.
	 */
	protected static final JcaX509CertificateConverter certificateConverter = new JcaX509CertificateConverter();

	/**
	 * Captures the text after the first "CN=" up to the first comma not preceded by a backslash,
	 * or to the end of the string.
	 */
	public static final Pattern commonNamePattern = Pattern.compile("CN=(?<CN>.+?)((?<!\\\\),.*)?$");

	static
	{
		certificateConverter.setProvider(new BouncyCastleProvider());
	}

	public static String getSubjectName(X509Certificate cert)
	{
		// This only warns, and the subject is still formatted below.
		if (!cert.getClass().getSimpleName().equals("X509CertificateObject"))
		{
			Logger.warn("certificate is of type {0}, subject name MAY be in the wrong format",
				cert.getClass().getSimpleName());
		}
		try
		{
			// RDNs are rejoined with bare commas in LdapName's list order, which puts the
			// rightmost RDN first, and type E is renamed to emailAddress. For example, "CN=a, E=b"
			// becomes "emailAddress=b,CN=a".
			LdapName ln = new LdapName(cert.getSubjectDN().getName());
			return ln.getRdns().stream()
				.map(rdn -> rdn.getType().replaceAll("^E$", "emailAddress") + "=" + rdn.getValue().toString())
				.collect(Collectors.joining(","));
		}
		catch (InvalidNameException e)
		{
			// A subject that LdapName cannot parse is returned in its raw form.
			return cert.getSubjectDN().getName();
		}
	}

	public static String extractCommonName(String subjectName)
	{
		Matcher m = commonNamePattern.matcher(subjectName);
		// "O=x,CN=a\,b,C=y" gives "a\,b", because the escaped comma does not end the match.
		if (m.find())
		{
			return m.group("CN");
		}
		// If there is no CN, the whole input is returned unchanged.
		return subjectName;
	}

	public static Pair loadClientCertificate(String filepath, char[] password) throws CertificateException
	{
		try
		{
			final PemObjectSet pom = readPemFile(filepath);
			final List certificates = pom.getCertificates();
			// An encrypted key with a null or empty password throws CertificateException, which
			// propagates unwrapped.
			final List privateKeys = pom.getPrivateKeysWithPassword(password);

			Logger.debug("Client Certificate File {0}: Found {1} certificates and {2} private keys",
				filepath, certificates.size(), privateKeys.size());
			// The pair holds the private keys first and the certificates second. Either list may
			// be empty.
			return new Pair(privateKeys, certificates);
		}
		catch (IOException | PKCSException e)
		{
			throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
		}
	}

	public static PemObjectSet readPemFile(String filename)
		throws CertificateException,
		IOException
	{
		// The reader is closed when parsing finishes or fails. FileReader decodes with the
		// platform default charset.
		try (final Reader pemFile = new FileReader(filename))
		{
			return parsePemObjects(pemFile);
		}
	}

	public static PemObjectSet parsePemObjects(Reader reader)
		throws CertificateException
	{
		try
		{
			// Blocks the parser does not recognise are skipped instead of failing the whole file.
			final PEMParser pemParser = new SkippingPemParser(reader);
			// readObject returns null at end of input, which ends the loop. Objects are kept in
			// file order.
			Object pemObj = pemParser.readObject();
			final List objects = new ArrayList();
			while (pemObj != null)
			{
				objects.add(pemObj);
				pemObj = pemParser.readObject();
			}
			return new PemObjectSet(objects);
		}
		catch (IOException e)
		{
			throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
		}
	}

	/**
	 * Certificates are written before keys. Closing the writer flushes it, and that must happen
	 * before the buffer is read.
	 */
	public static String toPemString(List privateKeys, List certificates)
		throws IOException
	{
		StringWriter stringWriter = new StringWriter();
		JcaPEMWriter writer = new JcaPEMWriter(stringWriter);
		for (X509Certificate certificate : (List<X509Certificate>) certificates)
		{
			writer.writeObject(certificate);
		}
		for (PrivateKey privateKey : (List<PrivateKey>) privateKeys)
		{
			writer.writeObject(privateKey);
		}
		writer.close();
		return stringWriter.getBuffer().toString();
	}

	/**
	 * This never throws. Any failure, including finding no certificates, is turned into
	 * errorMessage while subjects stays as far as it got.
	 */
	public static CertificateExtractionResult extractCertificateInfo(String filePath)
	{
		Throwable throwable2;
		String errorMessage = null;
		// Starts empty so the result never holds a null array.
		String[] subjects = new String[]{};

		try
		{
			PemObjectSet pemFile = readPemFile(filePath);
			List certificates = pemFile.getCertificates();

			if (certificates.isEmpty())
			{
				// Thrown only to reach the shared error handling below.
				throw new Exception("No certificates found");
			}

			// Certificates whose subject cannot be read are dropped, so the array can be shorter
			// than the certificate list.
			subjects = (String[]) certificates.stream()
				.map(cert ->
				{
					try
					{
						return getSubjectName((X509Certificate) cert);
					}
					catch (Exception e)
					{
						// certificates whose subject cannot be read are skipped
						return null;
					}
				})
				.filter(Objects::nonNull) // problematic ones are filtered out
				.toArray(String[]::new);
		}
		catch (Throwable throwable)
		{
			throwable2 = throwable;
			// Only one level of CertificateProviderException is unwrapped, and only when it has a
			// cause.
			if (throwable2 instanceof CertificateProviderException)
			{
				CertificateProviderException cpe = (CertificateProviderException) throwable2;
				if (cpe.getCause() != null)
				{
					// if main reason is wrapper - CertificateProviderException,
					// remove it and provide real reason
					throwable2 = cpe.getCause();
				}
			}
			Logger.error(throwable2, "Failed to extract certificate information");
			// The path is followed by a blank line and then the formatted exception messages.
			errorMessage = String.format("Error extracting certificates from '%s'\n\n%s", filePath,
				ExceptionFormatter.format(throwable2, Throwable::getMessage));
		}

		return new CertificateExtractionResult(subjects, errorMessage);
	}

	public static List getKeyStoreCertificates(KeyStore keyStore)
		throws KeyStoreException
	{
		List certificates = new ArrayList();

		// Aliases with no certificate, for example key-only entries, return null and are left out.
		for (String sa : Collections.list(keyStore.aliases()))
		{
			Certificate certificate = keyStore.getCertificate(sa);
			if (certificate != null)
			{
				certificates.add(certificate);
			}
		}
		return certificates;
	}

	/**
	 * Returns a private key from the given object. Returns null if no private key is found
	 */
	public static PrivateKey getPrivateKey(Object obj, char[] password)
		throws CertificateException, PKCSException, IOException
	{
		// The empty set exists only to reach toPrivateKey. The result is null for objects that are
		// not keys.
		return new PemObjectSet(Collections.emptyList()).toPrivateKey(obj, password);
	}
}
