/*
 * Checked exception for certificate loading failures. Its constructors are package-private, so
 * only code in this package can create it.
 */
package t3.utils.ssl;

public class CertificateLoadException
	extends Exception
{

	CertificateLoadException(String message)
	{
		super(message);
	}

	CertificateLoadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
