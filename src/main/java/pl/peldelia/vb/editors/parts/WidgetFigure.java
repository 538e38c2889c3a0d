package pl.peldelia.vb.editors.parts;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Figure of a widget of a page: its image stretched over its bounds or, without one, a framed box
 * with the widget's icon; its text in the middle.
 */
public class WidgetFigure extends Figure {

	private final Image icon;
	private Image image;
	private String text = "";
	private Color textColor = ColorConstants.black;

	/**
	 * @param icon - shown when there is no image; not disposed here
	 */
	public WidgetFigure(Image icon) {
		this.icon = icon;
	}

	/**
	 * @param image - not disposed here
	 */
	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
		repaint();
	}

	public void setTextColor(Color color) {
		this.textColor = color != null ? color : ColorConstants.black;
		repaint();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		if (image != null) {
			org.eclipse.swt.graphics.Rectangle size = image.getBounds();
			graphics.drawImage(image, 0, 0, size.width, size.height, r.x, r.y, r.width, r.height);
		} else {
			super.paintFigure(graphics);
			graphics.setForegroundColor(ColorConstants.gray);
			graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			if (icon != null) {
				graphics.drawImage(icon, r.x + 2, r.y + 2);
			}
		}
		if (!text.isEmpty()) {
			Font font = getFont();
			Dimension extent = FigureUtilities.getTextExtents(text, font);
			graphics.setFont(font);
			graphics.setForegroundColor(textColor);
			graphics.drawText(text, r.x + (r.width - extent.width) / 2, r.y + (r.height - extent.height) / 2);
		}
	}
}
