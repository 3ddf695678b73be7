package util.debug;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class uses {@link DebugFrame} to display the nodes created in a search tree.
 * Call the {@link #header(Object)} method when starting de recursion that creates children.
 * Then call the {@link #message(Object)} method when adding children.
 * If you have two nodes with the same content, A and A' (A prime), where A is the child of some parent X, 
 * and A' is the child of some parent X', where X == X' then you can omit the second message, and call
 * {@link #optimized(Object)} instead.
 * That way, more nodes get regrouped, and the display is more efficient.
 */
public final class SearchTreeDebug
{
	/**
	 * The kinds of messages that can be shown in the tree.
	 */
	public static enum MessageType
	{
		DB_MESSAGE,
		DB_HEADER,
		DB_FOOTER,
		DB_PREFOOTER,
		DB_OPT;
	}
	
	// --------------------------------------------------------------------------------------------
	
	private static final boolean IGNORE_ALL = (System.getProperty("debugtree")==null);

	/**
	 * Starts at 1, not 0. A header adds its node at the current level and then raises it, so its
	 * children sit one level deeper. A footer lowers it before closing, and going below 0 throws.
	 */
	private static int level = 1; 
	
	/**
	 * Must stay declared above df: static fields initialize in text order, so if it came later, df
	 * would be built with a null fixer.
	 */
	private static @NotNull DebugFrame.StringFixer fixer = new DebugFrame.DefaultStringFixer();

	/**
	 * Null exactly when the "debugtree" system property is unset. Every path that touches df
	 * returns on IGNORE_ALL first, and that check must stay ahead of any df use.
	 */
	private static final @Nullable DebugFrame df = IGNORE_ALL ? null : new DebugFrame(fixer, false);
	
	// Do not allow instantiation.
	private SearchTreeDebug()
	{		
	}
	
	/**
	 * Start a new tree branch by a message.
	 * 
	 * @param message - the object to display
	 * 
	 * @return The current level value to be able to check that it is same when the
	 *         footer method gets called.
	 */
	public static int header(@NotNull Object message)
	{
		show(MessageType.DB_HEADER, message);
		// This is the level after the increment. Example: level 1, header puts its node at 1 and
		// returns 2, and footer(2) then brings the level back to 1.
		return level; // Used in footer invocation.
	}

	/**
	 * Start a new tree branch by a message.
	 * Concatenates the different String translations of message[0],...,message[n-1] to
	 * @param messages - the first node to display (messages.length >= 1)
	 * 
	 * @return The current level value to be able to check that it is same when the
	 *         footer method gets called.
	 */
	public static int header(@NotNull Object... messages)
	{
		// The whole array goes to show as a single Object, so DebugFrame gets the parts together
		// as one node.
		show(MessageType.DB_HEADER, messages);
		return level; // Used in footer invocation.
	}
	
	/**
	 * Write a message at the current level.
	 * @param message - the object to display
	 */
	public static void message(@NotNull Object message)
	{
		show(MessageType.DB_MESSAGE, message);
	}

	/**
	 * Write a message at the current level.
	 * Concatenates the different String translations of message[0],...,messages[n-1] to
	 * @param messages - the first node to display (messages.length >= 1)
	 */
	public static void message(@NotNull Object... messages)
	{
		show(MessageType.DB_MESSAGE, messages);
	}

	/**
	 * Write an optimized message at the current level:<br>
	 * message is supposed to be the same as the one, already written, at the current level.
	 * This method uses a <font color="b22222">"<b>OPT:</b></font>" prefix.
	 * @param message - the message
	 */
	public static void optimized(final @NotNull Object message)
	{
		show(MessageType.DB_OPT, message);
	}

	/**
	 * Write an optimized message at the current level:<br>
	 * message is supposed to be the same as the one, already written, at the current level.
	 * This method uses a <font color="b22222">"<b>OPT:</b></font>" prefix.
	 * Concatenates the different String translations of message[0],...,messages[n-1] to
	 * @param messages - the first node to display (messages.length >= 1)
	 */
	public static void optimized(final @NotNull Object... messages)
	{
		show(MessageType.DB_OPT, messages);
	}

	/**
	 * Close the current tree branch.
	 */
	public static void footer()
	{
		if (IGNORE_ALL)
			return;
		level--;
		if (level < 0)
			throw new IllegalStateException("Negative level");
		df.footer(level);
	}
	
	/**
	 * Close the current tree branch,
	 * and check that <tt>oldlevel==level</tt> as a control mechanism.
	 * @param oldlevel - the expected value of <tt>level</tt> at footer insertion.
	 */
	public static void footer(final int oldlevel)
	{
		if (IGNORE_ALL)
			return;
		if (level != oldlevel)
		{
			// A lower level means an extra footer already closed this branch. A higher one means a
			// nested header was never closed.
			if (level < oldlevel)
				throw new IllegalStateException("Superfluous footer was inserted before this one: "+level+" < "+ oldlevel);
			throw new IllegalStateException("Missing footer before this one: "+level+" > "+ oldlevel);
		}
		level--;
		if (level < 0)
			throw new IllegalStateException("Negative level");
		df.footer(level);
	}
	
	private static void show(@NotNull MessageType type, @NotNull Object message)
	{
		if (IGNORE_ALL)
			return;
		switch (type)
		{
			case DB_HEADER:
				item(message, true);
				level++;
				break;
			case DB_MESSAGE:
				item(message, false);
				break;
			// The item goes in at the inner level and the branch is closed afterwards.
			case DB_PREFOOTER:
				item(message, false);
				level--;
				if (level < 0)
					throw new IllegalStateException("Negative level");
				df.footer(level);
				break;
			// The order is the reverse of DB_PREFOOTER: the branch is closed first, so the item
			// lands at the outer level.
			case DB_FOOTER:
				level--;
				df.footer(level);
				item(message, false);
				break;
			case DB_OPT:
				// The prefix and the message go to item together as one array. For the varargs
				// overloads, message is itself an array nested inside it.
				item(new Object[]{"<font color=\"b22222\"><b>OPT:</b></font> ", message}, false);
				break;
		}
	}
	
	private static void item(@NotNull Object message, boolean hasChildren)
	{
		// For a header this runs before level++, so the header node sits at the parent's level.
		df.addChildNode(message, level, hasChildren);
	}
}
