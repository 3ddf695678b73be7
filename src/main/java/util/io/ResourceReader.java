package util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains a static method to return the string representation of an URL.
 *
 */
public final class ResourceReader
{
	// Do not allow instantiation
	private ResourceReader()
	{
	}

	public static @NotNull String readResource(@Nullable URL resource) throws IOException
	{
		if (resource == null)
			throw new IOException("Resource is null");
		// The cast assumes the URL handler returns a stream. Any other content object throws
		// ClassCastException.
		InputStream is = (InputStream)resource.getContent();
		if (is == null)
			throw new IOException("Resource can't be opened: "+resource);
		// available() is only a starting capacity, and the loop reads until end of stream anyway.
		StringBuilder buf = new StringBuilder(is.available());
		// Decodes with the platform default charset. Closing the reader also closes is.
		try (@NotNull InputStreamReader isr = new InputStreamReader(is))
		{
			int ch;
			while ((ch = isr.read()) >= 0)
				buf.append((char)ch);
		}
		return buf.toString();
	}
}
