package util.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

/**
 * File filter by multiple extensions - not just one Extension (*.exe).
 */
public final class ExtensionFileFilter extends FileFilter
{
	private final String[] extensions;
	private final String description;

	// TODO extensions and description need to be non-null.
	public ExtensionFileFilter(String[] extensions, String description)
	{
		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(@NotNull File file)
	{
		// Directories are always accepted, so the chooser can still navigate into them.
		if (file.isDirectory())
			return true;
		// Extensions are compared literally and without case, so include the dot. ".txt" matches
		// "a.TXT" but not ".txt", while "txt" would also match "atxt".
		for (String extension : extensions)
		{
			String name = file.getName();
			int namelen = name.length();
			int extlen = extension.length();
			// The name must be longer than the extension itself.
			if (namelen > extlen
			&&  name.substring(namelen-extlen).equalsIgnoreCase(extension))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
