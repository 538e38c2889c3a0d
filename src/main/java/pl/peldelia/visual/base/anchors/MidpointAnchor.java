/*
 * Anchors a connection at the midpoint of whichever side of the owner figure faces the reference
 * point, working in absolute coordinates. The owner's bounds are widened by one pixel up and to
 * the left. The point returned is the top, bottom, left or right side midpoint, depending on
 * whether the vertical or the horizontal distance from the centre dominates.
 */
package pl.peldelia.visual.base.anchors;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class MidpointAnchor extends AbstractConnectionAnchor {

	public MidpointAnchor() {
	}

	public MidpointAnchor(IFigure owner) {
		super(owner);
	}

	/**
	 * Returns the midpoint of the owner's side that faces the reference point.
	 * 
	 * @see ConnectionAnchor#getLocation(Point)
	 */
	public Point getLocation(Point reference) {
		int offset = 0;
		// Shared static scratch rectangle; each returned Point is built from its values, so no
		// result keeps a reference to it.
		Rectangle r = Rectangle.SINGLETON;
		r.setBounds(getOwner().getBounds());
		// Shifting by -1,-1 and growing by 1,1 moves the top and left edges out one pixel while
		// keeping the right and bottom edges; e.g. bounds (10,10,100,50) become (9,9,101,51),
		// centre (59.5,34.5).
		r.translate(-1, -1);
		r.resize(1, 1);
		getOwner().translateToAbsolute(r);
		float centerX = r.x + 0.5f * r.width;
		float centerY = r.y + 0.5f * r.height;
		// With an empty rectangle or a reference exactly at the centre no direction can be
		// derived, so the centre itself is used.
		if (r.isEmpty() || (reference.x == (int) centerX && reference.y == (int) centerY)) {
			return new Point((int) centerX, (int) centerY);
		}

		float dx = reference.x - centerX;
		float dy = reference.y - centerY;

		Point top = new Point(r.x + r.width / 2, r.y);
		Point right = new Point(r.x + r.width - offset, r.y + r.height / 2);
		Point bottom = new Point(r.x + r.width / 2 - offset, r.y + r.height);
		Point left = new Point(r.x, r.y + r.height / 2);

		// Ties go to top or bottom, so exact diagonals attach vertically; e.g. centre (59.5,34.5)
		// and reference (200,34) give dx 140.5, dy -0.5, fail this test and return the right
		// midpoint.
		if (Math.abs(dy) > Math.abs(dx) || Float.compare(Math.abs(dy), Math.abs(dx)) == 0) {
			if (dy < 0f || dy == 0f) {
				return top;
			} else if (dy > 0f) {
				return bottom;
			}
		}

		if (Math.abs(dy) < Math.abs(dx)) {
			if (dx < 0f || dx == 0f) {
				return left;
			} else if (dx > 0f) {
				return right;
			}
		}

		return new Point(Math.round(centerX), Math.round(centerY));
	}
}
