/*
 * A right-aligned label whose preferred and minimum size is the height of its font by the width of
 * a fixed number of '9' digits (four by default), recomputed each time the font is set.
 */
package util.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

/**
 * A right-aligned JLabel, with a fixed width given in digits.
 */
public final class SizedLabel extends JLabel 
{
	private static final long serialVersionUID = 1L;
	
	private final int mywidth;

	public SizedLabel(String name, Font f) 
	{
		this(name, f, 4);
	}

	public SizedLabel(String name, Font f, int width)
	{
		super(name,RIGHT);
		mywidth = width;
		// Called after mywidth is assigned, so the size uses the real digit count.
		setFont(f);
	}

	@Override
	public void setFont(Font f) 
	{
		super.setFont(f);
		FontMetrics fm = getFontMetrics(f);
		if (mywidth>=0)
		{
			@SuppressWarnings("hardcodedstringliteral") final String STRING = "999999999999999999999999999999";
			// Takes the last mywidth nines: a width of 4 measures "9999". Widths above 30 make
			// substring throw.
			Dimension mysize = new Dimension(fm.stringWidth(STRING.substring(30-mywidth)),fm.getHeight());
			setPreferredSize(mysize);
			setMinimumSize(mysize);
		}
	}
}
