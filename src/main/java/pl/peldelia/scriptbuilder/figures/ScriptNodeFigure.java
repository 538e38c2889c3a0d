/*
 * Draws a script node by choosing its shape from the kind in both fillShape and outlineShape,
 * which work on the same rectangle from inner(). Start and action nodes use the oval and
 * rounded-rectangle calls of Graphics, while condition and comment nodes share the polygon that
 * outline() builds. The label fills the client area through StackLayout, and setText keeps it and
 * the tooltip in step.
 */
package pl.peldelia.scriptbuilder.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * Figure of a node of a script diagram: an ellipse (start), a rounded box (action), a hexagon
 * (condition) or a note with a folded corner (comment), with the node's icon and text inside. The
 * whole text is the tooltip.
 */
public class ScriptNodeFigure extends Shape {

	public enum Kind {
		START, ACTION, CONDITION, COMMENT
	}

	private final Kind kind;
	private final Label label = new Label();
	private final Label tooltip = new Label();

	public ScriptNodeFigure(Kind kind, Image icon) {
		this.kind = kind;
		setLayoutManager(new StackLayout());
		// The horizontal margin of 12 is wider than the corner cut in outline(), which is at most
		// 10, so the text stays clear of the slanted ends.
		setBorder(kind == Kind.START ? new MarginBorder(2) : new MarginBorder(4, 12, 4, 12));
		setBackgroundColor(kind == Kind.START ? ColorConstants.lightGreen
				: kind == Kind.CONDITION ? ColorConstants.yellow
						: kind == Kind.COMMENT ? ColorConstants.lightGray : ColorConstants.white);
		label.setIcon(icon);
		add(label);
		setToolTip(tooltip);
	}

	public void setText(String text) {
		label.setText(text);
		tooltip.setText(text);
	}

	public String getText() {
		return label.getText();
	}

	@Override
	protected void fillShape(Graphics graphics) {
		Rectangle r = inner();
		switch (kind) {
		case START:
			graphics.fillOval(r);
			break;
		case ACTION:
			graphics.fillRoundRectangle(r, 12, 12);
			break;
		// This branch covers CONDITION and COMMENT, and outline() tells the two apart by kind.
		default:
			graphics.fillPolygon(outline(r));
		}
	}

	@Override
	protected void outlineShape(Graphics graphics) {
		Rectangle r = inner();
		switch (kind) {
		case START:
			graphics.drawOval(r);
			break;
		case ACTION:
			graphics.drawRoundRectangle(r, 12, 12);
			break;
		default:
			graphics.drawPolygon(outline(r));
		}
	}

	/** The bounds less the line width, so the outline is not clipped. */
	private Rectangle inner() {
		Rectangle r = getBounds().getCopy();
		r.width -= lineWidth;
		r.height -= lineWidth;
		return r;
	}

	private PointList outline(Rectangle r) {
		PointList points = new PointList();
		// The cut is capped at half the height so the hexagon's side points stay in range. For
		// example, height 14 gives d=7 and height 40 gives d=10.
		int d = Math.min(10, r.height / 2);
		if (kind == Kind.CONDITION) {
			points.addPoint(r.x + d, r.y);
			points.addPoint(r.right() - d, r.y);
			points.addPoint(r.right(), r.y + r.height / 2);
			points.addPoint(r.right() - d, r.bottom());
			points.addPoint(r.x + d, r.bottom());
			points.addPoint(r.x, r.y + r.height / 2);
		} else {
			// This is a five-point note whose top-right corner is cut diagonally by d in each
			// direction.
			points.addPoint(r.x, r.y);
			points.addPoint(r.right() - d, r.y);
			points.addPoint(r.right(), r.y + d);
			points.addPoint(r.right(), r.bottom());
			points.addPoint(r.x, r.bottom());
		}
		return points;
	}
}
