/*
 * Filled black circle drawn at a connection end. setLocation centres it on the anchor point, and
 * setReferencePoint then moves its centre one radius from the anchor toward the reference point.
 * setReferencePoint reads the anchor, so setLocation must come first.
 */
package pl.peldelia.visual.base.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class EndpointDecoration extends Ellipse implements
		RotatableDecoration {

	/**
	 * Starts at 3.7 through getRadius; both geometry methods read this field.
	 */
	private float radius = getRadius();

	private Point anchor = new Point();

	public void setLocation(Point p) {
		anchor = p;
		setBounds(new Rectangle((int) (anchor.x - radius), (int) (anchor.y - radius),
				(int) (radius * 2), (int) (radius * 2)));
	}

	public void setReferencePoint(Point ref) {
		double distance = Math.sqrt(Math.pow(anchor.x - ref.x, 2)
				+ Math.pow(anchor.y - ref.y, 2));
		// When the reference point is within one radius of the anchor, the circle stays where it
		// was.
		if (distance < radius)
			return;
		// Example: anchor (0,0), reference (10,0), radius 3.7 give distance 10 and ratio 0.63.
		// That makes dx 6.3 and centre x 10-6 = 4, so the bounds are (0,-3,7,7).
		double ratio = (distance - radius) / distance;
		double dx = Math.abs(ref.x - anchor.x);
		double dy = Math.abs(ref.y - anchor.y);
		ratio *= dx;
		dx = ratio;
		ratio = (distance - radius) / distance;
		ratio *= dy;
		dy = ratio;
		int tx;
		int ty;
		if (anchor.x < ref.x)
			tx = ref.x - (int) dx ;
		else
			tx = ref.x + (int) dx;
		if (anchor.y > ref.y)
			ty = ref.y + (int) dy;
		else
			ty = ref.y - (int) dy;
		Rectangle b = new Rectangle();
		b.x = (int) (tx - radius);
		b.y = (int) (ty - radius);
		b.width = (int) (radius * 2);
		b.height = (int) (radius * 2);
		setBounds(b);
	}

	protected void fillShape(Graphics graphics) {
		graphics.setBackgroundColor(ColorConstants.black);
		super.fillShape(graphics);
	}
	
	public void setRadius(float radius)
	{
		this.radius = radius;
	}
	
	public float getRadius()
	{
		return 3.7f;
	}

}
