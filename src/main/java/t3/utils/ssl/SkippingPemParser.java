/*
 * PEM parser that reads through blocks the base parser rejects as unrecognised and returns the
 * next object it can parse.
 */
package t3.utils.ssl;

import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.openssl.PEMParser;

/**
 * A PEMParser that skips unrecognised objects instead of failing on them.
 */
public class SkippingPemParser
	extends PEMParser
{

	public SkippingPemParser(Reader input)
	{
		super(input);
	}

	@Override
	public Object readObject()
		throws IOException
	{
		// we will continue until we get
		// something other than an "unrecognised object"
		// exception. Any other exception is
		// rethrown
		while (true)
		{
			try
			{
				// Returns the next parsed object, or null at end of input, which ends the retry
				// loop.
				return super.readObject();
			}
			catch (IOException e)
			{
				// Only the base parser's "unrecognised object: " message is swallowed, and the
				// loop then tries the following block. Every other IOException is rethrown as is.
				if (e.getMessage().startsWith("unrecognised object: "))
				{
					// keep going
				}
				else
				{
					throw e;
				}
			}
		}
	}

}
