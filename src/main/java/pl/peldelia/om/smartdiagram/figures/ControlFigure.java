/*
 * Paints the on-canvas controls directly from their models' flags. The show-all switch is drawn as
 * blue text, underlined while hovered. The other controls are rounded buttons with an icon, and
 * the up and refresh controls also get a label beside it.
 */
package pl.peldelia.om.smartdiagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

import pl.peldelia.Messages;
import pl.peldelia.om.smartdiagram.model.NavigationUp;
import pl.peldelia.om.smartdiagram.model.Refresh;
import pl.peldelia.om.smartdiagram.model.ShowAllInCloud;
import pl.peldelia.om.smartdiagram.model.SmartDiagramBaseComponent;
import pl.peldelia.om.smartdiagram.model.Zoom;
import pl.peldelia.om.utils.IconImages;

/**
 * An on-canvas control of the smart diagram: the up, zoom and refresh buttons (highlighted under
 * the mouse, faded when disabled) and the show-all switch of the cloud (a link).
 */
public class ControlFigure extends Figure {

	private final SmartDiagramBaseComponent control;

	public ControlFigure(SmartDiagramBaseComponent control) {
		this.control = control;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		graphics.setAntialias(SWT.ON);
		if (control instanceof ShowAllInCloud) {
			ShowAllInCloud showAll = (ShowAllInCloud) control;
			// The text names the mode the switch turns to: while all items are shown it offers to
			// show only the linking ones, and the other way round.
			String text = showAll.isShowAllChilds() ? Messages.window_smartdiagram_btnLblShowOnlyItemsLinking
					: Messages.window_smartdiagram_btnLblShowAllItems;
			graphics.setForegroundColor(ColorConstants.blue);
			graphics.drawText(text, r.x, r.y + (r.height - graphics.getFontMetrics().getHeight()) / 2);
			if (showAll.isMouseOver()) {
				// The underline width is estimated from the average character width and capped at
				// the figure: at 6 px and 20 characters it is 120 px, cut to 100 on a 100 px wide
				// figure.
				int width = graphics.getFontMetrics().getAverageCharWidth() * text.length();
				graphics.drawLine(r.x, r.bottom() - 1, r.x + Math.min(width, r.width), r.bottom() - 1);
			}
			// The switch returns here, so it gets no button background.
			return;
		}
		boolean over;
		String icon;
		String text = null;
		if (control instanceof Zoom) {
			over = ((Zoom) control).isMouseOver();
			// A step of zero counts as zooming in.
			icon = ((Zoom) control).getZommStep() >= 0 ? "icons/om/zoom_in24.png" : "icons/om/zoom_out24.png";
		} else if (control instanceof NavigationUp) {
			over = ((NavigationUp) control).isMouseOver();
			icon = "icons/om/up16.png";
			text = Messages.window_smartdiagram_btnLblInUp;
			// The low alpha set for a disabled up control also fades the background, icon and
			// label painted after it.
			if (!((NavigationUp) control).isEnabled())
				graphics.setAlpha(80);
		} else {
			// Any control that is not the switch, a zoom or the up control must be a Refresh, or
			// this cast throws.
			over = ((Refresh) control).isMouseOver();
			icon = "icons/om/refresh16.png";
			text = Messages.window_smartdiagram_btnLblRefresh;
		}
		graphics.setBackgroundColor(over ? ColorConstants.lightBlue : ColorConstants.lightGray);
		graphics.fillRoundRectangle(r, 8, 8);
		Image image = IconImages.getImage(icon);
		org.eclipse.swt.graphics.Rectangle size = image.getBounds();
		// Zoom buttons have no label, so their icon is centered in the bounds.
		if (text == null) {
			graphics.drawImage(image, r.x + (r.width - size.width) / 2, r.y + (r.height - size.height) / 2);
			return;
		}
		graphics.drawImage(image, r.x + 4, r.y + (r.height - size.height) / 2);
		graphics.setForegroundColor(ColorConstants.black);
		// The label starts 4 px after the icon: a 16 px icon drawn at x+4 puts the text at x+24.
		graphics.drawText(text, r.x + size.width + 8, r.y + (r.height - graphics.getFontMetrics().getHeight()) / 2);
	}
}
