// Stand-in of the CAD host program's class (not part of the plate module): a rounded button outline.
package brinetro.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class RoundedBorder implements Border {
	private final int radius;
	private final Color color;

	public RoundedBorder(int radius, Color color) {
		this.radius = radius;
		this.color = color;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(color);
		g.drawRoundRect(x, y, width - 1, height - 1, radius * 2, radius * 2);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(radius + 1, radius + 1, radius + 1, radius + 1);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
