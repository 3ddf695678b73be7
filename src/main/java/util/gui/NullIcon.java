package util.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Implementation of an empty icon. 
 */
public final class NullIcon implements Icon
{
	private final int width, height;

	/**
	 * Constructs a dummy icon that takes up space but paints nothing
	 * @param width - the icon's width
	 * @param height - the icon's height
	 */
	public NullIcon(int width, int height) 
	{
	   // Neither value is checked. Zero or negative sizes are passed on to layout unchanged, and
	   // since paintIcon draws nothing, these sizes are all the icon contributes.
	   this.width=width;
	   this.height=height;
	}

	/**
	 * The empty implementation of the interface's paintIcon method.
	 * Does nothing. 
	 * @param comp - not used
	 * @param g - not used
	 * @param x - not used
	 * @param y - not used
	 */
	@Override
	public void paintIcon(Component comp,Graphics g,int x,int y) 
	{
	}

	/**
	 * Overridden interface's getIconHeight method. 
	 * @return the constructor argument "height"
	 */
	@Override
	public int getIconHeight() 
	{
		return height;
	}

	/**
	 * Overridden interface's getIconWidth method. 
	 * @return the constructor argument "width"
	 */
	@Override
	public int getIconWidth() 
	{
		return width;
	}
}
