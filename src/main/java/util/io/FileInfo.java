package util.io;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.app.Application;

/**
 * This class holds information about a file:
 * the application it belongs to and the file itself, which may be null.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private final @NotNull Application app;
	
	/**
	 * May be null. All four stream getters then throw IllegalStateException.
	 */
	protected @Nullable File file;
	
	public FileInfo(final @NotNull Application app)
	{
		this.app = app;
		file = null;
	}

	/**
	 * Copy constructor. 
	 * @param fi - a FileInfo instance
	 */
	protected FileInfo(final @NotNull FileInfo fi)
	{
		app = fi.app;
		file = fi.file;
	}

	/**
	 * Constructs a <tt>FileInfo</tt> from the file and app passed.
	 * @param app - the application 
	 * @param file - the file 
	 */
	public FileInfo(final @NotNull Application app, final @NotNull File file)
	{
		this.app = app;
		this.file = file;
	}

	/**
	 * Copy constructor that replaces the part after the last period of the
	 * file name with the given extension, or appends it if there is no period.
	 * Without a file, "unnamed." plus the extension is used.
	 * @param fi - the file to copy
	 * @param extension - the new extension
	 */
	public FileInfo(final @NotNull FileInfo fi, final @NotNull String extension)
	{
		app = fi.app;
		// Without a file the result is relative to the working directory. Example: extension "bak"
		// gives "unnamed.bak".
		if (fi.file == null)
			file = new File("unnamed."+extension);
		else
		{
			String fileName = fi.file.getName();
			// Only the last period counts. "data.old.txt" becomes "data.old.bak", and "README"
			// becomes "README.bak". If getDir returns null, File uses the name alone.
			int ind = fileName.lastIndexOf('.');
			if (ind<0)
				file = new File(FileInfo.getDir(fi.file),fileName+"."+extension);
			else
				file = new File(FileInfo.getDir(fi.file),fileName.substring(0,ind+1)+extension);
		}
	}

	/**
	 * Returns <tt>File(".")</tt> if fileORdirectory is null, fileORdirectory
	 * itself if it is a directory, and otherwise the directory part of its
	 * absolute path, or null if there is none.
	 */
	public static @Nullable File getDir(final @Nullable File fileORdirectory)
	{
		if (fileORdirectory == null)
			return new File(".");
		// This checks the file system, so a path that does not exist is treated as a file.
		if (fileORdirectory.isDirectory())
			return fileORdirectory;
		String fullName = fileORdirectory.getAbsolutePath();
		int index = fullName.lastIndexOf(File.separatorChar);
		// A separator at index 0 means the parent is the root, for example "/data", and then null
		// is returned instead of "/".
		return (index <= 0) ? null : new File(fullName.substring(0,index));
	}

	public @NotNull Application getApplication()
	{
		return app;
	}
	
	public @Nullable File getFile()
	{
		return file;
	}
				
	public void setFile(final @NotNull File myfile)
	{
		file = myfile;
	}

	/**
	 * Return the file's name, or "(unnamed)" if there is no file
	 * @return the name
	 */
	public @NotNull String getFileName()
	{
		return (file == null) ? "(unnamed)" : file.getName();
	}
	
	public @NotNull InputStream getInputStream()
	throws IOException,IllegalStateException
	{
		if (file == null)
			throw new IllegalStateException("No file has been selected.");
		return new FileInputStream(file);
	}
	
	public @NotNull DataOutputStream getOutputStream()
	throws IOException,IllegalStateException
	{
		if (file == null)
			throw new IllegalStateException("No file has been selected.");
		// Opening truncates an existing file. Output is buffered, so nothing is guaranteed on disk
		// until the caller flushes or closes.
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}
	
	public @NotNull Reader getReader()
	throws IOException,IllegalStateException
	{
		if (file == null)
			throw new IllegalStateException("No file has been selected.");
		// FileReader and FileWriter use the platform default charset.
		return new FileReader(file);
	}
	
	public @NotNull Writer getWriter()
	throws IOException,IllegalStateException
	{
		if (file == null)
			throw new IllegalStateException("No file has been selected.");
		return new FileWriter(file);
	}

	@Override
	public @NotNull String toString()
	{
		// The field is read once into a local, so the null check and the later uses see the same
		// reference.
		File f = file;
		if (f == null)
		{
			return "FileInfo[null]";
		}
		return "FileInfo["+f.getPath()+","+f.getName()+","+f.getAbsolutePath()+","+getDir(f)+"]";
	}
}
