/*
 * Immutable holder returned by PemFileUtils.extractCertificateInfo: the subject names that were
 * read, plus an error message when extraction failed.
 */
package t3.utils.ssl;

import com.google.common.base.Strings;

public class CertificateExtractionResult
{
	private String errorMessage;
	private String[] subjectNames;

	public CertificateExtractionResult(String[] subjectNames, String errorMessage)
	{
		this.errorMessage = errorMessage;
		this.subjectNames = subjectNames;
	}

	public boolean isErrorMessageEmpty()
	{
		// Null and the empty string both count as "no error".
		return Strings.isNullOrEmpty(errorMessage);
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String[] getSubjectNames()
	{
		return subjectNames;
	}
}
