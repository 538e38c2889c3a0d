/*
 * Draws the same line as LineBorder with the given colour and width, but reports zero insets so
 * the owning figure's client area is not shrunk by the border width.
 */
package pl.peldelia.visual.base.borders;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;

public class NoInsetLineBorder extends LineBorder {

	public NoInsetLineBorder(Color color, int width) {
		super(color, width);
	}

	@Override
	public Insets getInsets(IFigure figure) {
		return new Insets(0);
	}
}
