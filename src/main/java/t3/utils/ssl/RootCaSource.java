/*
 * Lists the ways a root CA certificate can be obtained for validation. Each constant carries a
 * fixed serialization string that toString returns and fromString maps back, with anything unknown
 * falling back to DEFAULT.
 */
package t3.utils.ssl;

// Root CA Certificate validation mode
public enum RootCaSource
{

	ACCEPT_ANY("RootCACert:accept_any"),
	FROM_FILE("RootCACert:from_file"),
	FROM_RESOURCE("RootCACert:from_resource"),
	FROM_OS("RootCACert:from_os");

	public static final RootCaSource DEFAULT = FROM_OS;

	private final String serializationString;

	RootCaSource(String httpString)
	{
		this.serializationString = httpString;
	}

	/**
	 * Returning the serialization string makes fromString(x.toString()) give x back.
	 */
	public String toString()
	{
		return this.serializationString;
	}

	/**
	 * Matching is exact and case-sensitive. A null or unknown string yields DEFAULT (FROM_OS)
	 * instead of an error.
	 */
	public static RootCaSource fromString(String serializationString)
	{
		for (RootCaSource source : values())
		{
			if (source.serializationString.equals(serializationString))
			{
				return source;
			}
		}

		return DEFAULT;
	}
}
