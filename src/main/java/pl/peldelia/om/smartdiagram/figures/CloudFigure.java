package pl.peldelia.om.smartdiagram.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import pl.peldelia.om.smartdiagram.model.Cloud;

/**
 * The cloud behind the nodes of other objects linked with the shown ones: a rounded area at the
 * cloud's rectangle with a trail of bubbles to the pinned point (the selected node). Only the area
 * takes mouse events.
 */
public class CloudFigure extends Figure {

	private static final Color FILL = new Color(Display.getDefault(), 232, 240, 252);
	private static final Color LINE = new Color(Display.getDefault(), 160, 184, 220);
	private final Cloud cloud;
	private Point pinned;

	public CloudFigure(Cloud cloud) {
		this.cloud = cloud;
	}

	public void setPinned(Point pinned) {
		this.pinned = pinned;
	}

	/**
	 * @return the area painted: the cloud and its trail
	 */
	public Rectangle getArea() {
		Rectangle area = cloud.getRect2().getCopy();
		if (pinned != null)
			area.union(pinned.x - 10, pinned.y - 10, 20, 20);
		return area;
	}

	@Override
	public boolean containsPoint(int x, int y) {
		return cloud.isVisible() && cloud.getRect2().contains(x, y);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		if (!cloud.isVisible())
			return;
		Rectangle r = cloud.getRect2();
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundColor(FILL);
		graphics.setForegroundColor(LINE);
		if (pinned != null) {
			// three bubbles, smaller towards the pinned point
			Point from = r.getLeft();
			for (int i = 1; i <= 3; i++) {
				int size = 18 - 4 * i;
				int x = from.x + (pinned.x - from.x) * i / 4 - size / 2;
				int y = from.y + (pinned.y - from.y) * i / 4 - size / 2;
				graphics.fillOval(x, y, size, size);
				graphics.drawOval(x, y, size, size);
			}
		}
		graphics.fillRoundRectangle(r, 60, 60);
		graphics.drawRoundRectangle(new Rectangle(r.x, r.y, r.width - 1, r.height - 1), 60, 60);
	}
}
