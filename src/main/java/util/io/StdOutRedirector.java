package util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * This class can be used to redirect the System.out into a text component.
 */
public final class StdOutRedirector extends OutputStream
{
	private final JTextComponent comp;

	private final PrintStream oldStream;

	public StdOutRedirector(final JTextComponent comp,final PrintStream oldStream)
	{
		this.comp = comp;
		this.oldStream = oldStream;
	}

	/**
	 * This method registers the new writer for System.out.
	 */
	@SuppressWarnings("finalizer")
	public void register()
	{
		// Every call installs a new PrintStream over this object. System.out then keeps this object
		// reachable, so the previous System.out is restored by close, not by finalize.
		System.setOut(new PrintStream(this));
	}
	
	@Override
	public void write(final int val) 
	throws IOException
	{
		try
		{
			Document doc = comp.getDocument();
			// Each byte becomes one char, so multi-byte characters come out right only through the
			// array overload below.
			doc.insertString(doc.getLength(),String.valueOf((char)val),null);
		}
		catch (BadLocationException ie)
		{
			// BadLocationException is wrapped because OutputStream.write may only throw
			// IOException.
			throw new IOException(ie.getMessage());
		}
	}

	@Override
	public void write(final @NotNull byte[] b,final int off,final int len)
	throws IOException 
	{
		try
		{
			Document doc = comp.getDocument(); 
			// An unknown charset name in "file.encoding" throws UnsupportedEncodingException,
			// which is an IOException.
			doc.insertString(doc.getLength(),new String(b,off,len,System.getProperty("file.encoding")),null);
		}
		catch (BadLocationException ie)
		{
			throw new IOException(ie.getMessage());
		}
	}
	 
	@Override
	public void close()
	{
		System.setOut(oldStream);
	}

	@Override
	protected void finalize() 
	throws Throwable
	{
		super.finalize();
		System.setOut(oldStream);
	}
}
