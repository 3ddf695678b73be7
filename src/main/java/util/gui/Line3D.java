package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * This class displays a line in 3D mode, using the Graphics class.
 * A black line is drawn along the top row and a white line along
 * the row below it, both across the full width.
 */
public final class Line3D extends JComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Two pixels high, one row for each line drawn. Width 1 is only a floor, because the lines
	 * stretch to whatever width the layout gives.
	 */
	private static final @NotNull Dimension MINSIZE = new Dimension(1, 2);
	
	public Line3D()
	{
		setPreferredSize(MINSIZE);
		setMinimumSize(MINSIZE);
	}

	@Override
	public void paintComponent(final @NotNull Graphics g)
	{
		Dimension d = getSize();
		g.setColor(Color.BLACK);
		// Ending at d.width instead of d.width-1 only draws past the edge, where it is clipped.
		g.drawLine(0, 0, d.width, 0);
		g.setColor(Color.WHITE);
		g.drawLine(0, 1, d.width, 1);
	}
}
