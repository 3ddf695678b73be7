package util.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * This is a convenient extension to AbstractAction. Just create a subclass,
 * provide a constructor with just a name, and implement the perform method
 * with the action's behavior (that gets invoked actionPerformed, of course).
 */
@SuppressWarnings("HardCodedStringLiteral")
public abstract class Act extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor just like the one from AbstractAction.
	 * @param name - the name of the action, for the toString()
	 */
	protected Act(final @NotNull String name)
	{
		super(name);
	}

	/**
	 * Constructor for an action with a name and mnemonic char.
	 * @param name - the name of the action, for the toString
	 * @param mnemo - the mnemonic char
	 */
	protected Act(final @NotNull String name, final int mnemo)
	{
		super(name);
		// An int is autoboxed to Integer, which is the type Swing reads from MNEMONIC_KEY.
		putValue(Action.MNEMONIC_KEY, mnemo);
	}

	/**
	 * Constructor for an action with a name and an icon.
	 * @param name - the name of the action, for the toString
	 * @param icon - the icon of the action
	 */
	protected Act(final @NotNull String name, final Icon icon)
	{
		super(name, icon);
	}

	/**
	 * Performs the just action.
	 */
	@Override
	public void actionPerformed(final @NotNull ActionEvent event)
	{
		// The event is dropped, because perform takes no arguments. Subclasses that need the
		// source must override this method instead.
		perform();
	}

	/**
	 * Override this method in your Act implementation, to execute this action.
	 */
	public abstract void perform();
	
	/**
	 * Return the action's name, passed to the constructor.
	 * @return the action's name passed to the constructor
	 */
	public @NotNull String getActionName()
	{
		// The cast holds only while NAME keeps the String given to the constructor. Storing
		// another type there with putValue makes this throw ClassCastException.
		return (String)getValue(Action.NAME);
	}
	
	@Override
	public @NotNull String toString()
	{
		return "Act<name=\""+getActionName()+"\">";
	}
}
