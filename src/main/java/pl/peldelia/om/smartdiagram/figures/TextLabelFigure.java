package pl.peldelia.om.smartdiagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

import pl.peldelia.om.smartdiagram.model.TextLabel;

/**
 * The name of a smart-diagram node, in the font of its nesting level (bold when selected) and at
 * the label's scale.
 */
public class TextLabelFigure extends Figure {

	private final TextLabel label;

	public TextLabelFigure(TextLabel label) {
		this.label = label;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		graphics.pushState();
		graphics.translate(r.x, r.y);
		graphics.scale(label.getScale());
		graphics.setFont(label.isBold() ? LabelFonts.boldFont : LabelFonts.getLevelFont(label.getNestedLevel()));
		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawText(label.getText(), 1, 1);
		graphics.popState();
	}
}
