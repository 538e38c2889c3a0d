/*
 * A temporary multi-selection frame over sibling components that writes no XML and whose clone
 * returns null. addComponentToSelect records each member with its rectangle at that moment.
 * setSize lays out the members, clamps the frame to its parent and recaptures frame and member
 * rectangles as the next baseline. layoutComponents measures the requested size against that
 * baseline, picks anchor members nearest the frame's corners, and shifts the others by the size
 * change while keeping them inside the parent and clear of the anchors.
 */
package pl.peldelia.vb.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.utils.IconImages;

public class Selection extends ContainerComponent implements Cloneable {

	private static final long serialVersionUID = -6658418475865643569L;
	private static int _count = 0;

	private transient IPropertyDescriptor[] newDescriptors;

	/**
	 * components and rects are parallel lists: rects.get(i) is the last captured rectangle of
	 * components.get(i).
	 */
	private transient List<ContainerComponent> components = new LinkedList<ContainerComponent>();
	private transient List<Rectangle> rects = new LinkedList<Rectangle>();
	/**
	 * Frame rectangle at the last setSize, setParent or member addition; the size deltas in
	 * layoutComponents are measured from it.
	 */
	private transient Rectangle originRect;
	/**
	 * Height kept free at the bottom of the parent, subtracted whenever a vertical position or
	 * size is clamped.
	 */
	private transient int menuHeight;
	
	public Selection() {
		_count = generateId("Selection", ++_count);
		newDescriptors = new IPropertyDescriptor[] { };
		descriptorsList.addAll(Arrays.asList(newDescriptors));
		originRect = getRect();
		Dimension dim = getSize();
		dim.width = 74;
		setSize(dim);
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/txt16.png");
	}

	@Override
	public void setSize(Dimension dim) {
		// With all four flags false, no member is moved; the requested, not yet clamped, size is
		// what gets passed.
		layoutComponents(dim, false, false, false, false);
		if (getParent() != null) {
			// dim is changed in place. Example: parent width 800, x 700, requested width 150 gives
			// width 100; height is clamped likewise against parent height minus menuHeight.
			if (getLocation().x + dim.width > getParent().width)
				dim.width = getParent().width - getLocation().x;
			if (getLocation().y + dim.height > getParent().height - menuHeight)
				dim.height = getParent().height - menuHeight - getLocation().y;
		}
		super.setSize(dim);
		originRect = getRect();
		rects.clear();
		for (ContainerComponent cont : components) {
			rects.add(cont.getRect());
		}
	}

	public boolean layoutComponents(Dimension dim, 
			boolean pullBackCorner, boolean pullBackEdge, boolean pullForwardCorner, boolean pullForwardEdge) {
		// Returns false when there are no members, otherwise true. Only the first true flag, in
		// the order pullForwardCorner, pullBackCorner, pullForwardEdge, pullBackEdge, is applied.
		int dw = dim.width - originRect.width;
		int dh = dim.height - originRect.height;
		if (components.isEmpty())
			return false;
		ContainerComponent nearestUL = components.get(0);
		ContainerComponent nearestLR = components.get(0);
		ContainerComponent nearestUR = components.get(0);
		ContainerComponent nearestLL = components.get(0);
		int ulDist = Integer.MAX_VALUE, lrDist = Integer.MAX_VALUE;
		int urDist = Integer.MAX_VALUE, llDist = Integer.MAX_VALUE;
		// For each frame corner, the member whose matching corner of its captured rectangle has
		// the smallest squared distance becomes the anchor. Upper-right mixes right with top,
		// lower-left mixes left with bottom, and a tie keeps the earlier member.
		for(int i = 0; i < components.size(); ++i) {
			ContainerComponent c = components.get(i);
			int dx = rects.get(i).x - getRect().x;
			int dy = rects.get(i).y - getRect().y;
			int dist = dx*dx + dy*dy;
			if (dist < ulDist) {
				ulDist = dist;
				nearestUL = c;
			}
			dx = rects.get(i).right() - getRect().right();
			dy = rects.get(i).bottom() - getRect().bottom();
			dist = dx*dx + dy*dy;
			if (dist < lrDist) {
				lrDist = dist;
				nearestLR = c;
			}
			dx = rects.get(i).right() - getRect().right();
			dy = rects.get(i).y - getRect().y;
			dist = dx*dx + dy*dy;
			if (dist < urDist) {
				urDist = dist;
				nearestUR = c;
			}
			dx = rects.get(i).x - getRect().x;
			dy = rects.get(i).bottom() - getRect().bottom();
			dist = dx*dx + dy*dy;
			if (dist < llDist) {
				llDist = dist;
				nearestLL = c;
			}
		}
		Point maxSize = new Point();
		// Anchor edges come from current rectangles: the upper-left anchor's right and bottom, and
		// the lower-right anchor's left and top.
		int rightEdge = nearestUL.getRect().right();
		int bottomEdge = nearestUL.getRect().bottom();
		int leftEdge = nearestLR.getRect().x;
		int topEdge = nearestLR.getRect().y;
		List<ContainerComponent> leftBoundComponents = new LinkedList<ContainerComponent>();
		List<ContainerComponent> topBoundComponents = new LinkedList<ContainerComponent>();
		List<ContainerComponent> rightBoundComponents = new LinkedList<ContainerComponent>();
		List<ContainerComponent> bottomBoundComponents = new LinkedList<ContainerComponent>();
		// A member may join several lists: starting at or past rightEdge, at or below bottomEdge,
		// or ending at or before leftEdge or topEdge.
		for (int i = 0; i < components.size(); ++i) {
			ContainerComponent c = components.get(i);
			if (rects.get(i).x >= rightEdge)
				leftBoundComponents.add(c);
			if (rects.get(i).y >= bottomEdge)
				topBoundComponents.add(c);
			if (rects.get(i).right() <= leftEdge)
				rightBoundComponents.add(c);
			if (rects.get(i).bottom() <= topEdge)
				bottomBoundComponents.add(c);
		}
		// Example: dw 20, x 100, width 50, parent width 160: 170 is at least 160, so x becomes
		// 110, then rises to rightEdge if below it. maxSize records the furthest right and bottom
		// reached.
		if (pullForwardCorner) {
			for (int i = 0; i < components.size(); ++i) {
				ContainerComponent c = components.get(i);
				if (c == nearestUL)
					continue;
				Rectangle loc = rects.get(i).getCopy();
				if (leftBoundComponents.contains(c)) {
					if (loc.x + c.width + dw >= c.getParent().width)
						loc.x = c.getParent().width - c.width;
					else
						loc.translate(dw, 0);
					if (loc.x < rightEdge)
						loc.x = rightEdge;
				}
				if (topBoundComponents.contains(c)) {
					if (loc.y + c.height + dh > c.getParent().height - menuHeight)
						loc.y = c.getParent().height - menuHeight - c.height;
					else
						loc.translate(0, dh);
					if (loc.y < bottomEdge)
						loc.y = bottomEdge;
				}
				c.setLocation(loc.getLocation());
				loc = rects.get(i);
				if (c.getLocation().x + c.getWidth() > maxSize.x)
					maxSize.x = c.getLocation().x + c.getWidth();
				if (c.getLocation().y + c.getHeight() > maxSize.y)
					maxSize.y = c.getLocation().y + c.getHeight();
			}
		} else if (pullBackCorner) {
			for (int i = 0; i < components.size(); ++i) {
				ContainerComponent c = components.get(i);
				if (c == nearestLR)
					continue;
				Rectangle loc = rects.get(i).getCopy();
				if (rightBoundComponents.contains(c)) {
					if (loc.x - dw <= c.getParent().getLocation().x)
						loc.x = c.getParent().getLocation().x;
					else
						loc.translate(-dw, 0);
					if (loc.right() > leftEdge)
						loc.x = leftEdge - loc.width;
				}
				if (bottomBoundComponents.contains(c)) {
					if (loc.y - dh <= c.getParent().getLocation().y)
						loc.y = c.getParent().getLocation().y;
					else
						loc.translate(0, -dh);
					if (loc.bottom() > topEdge)
						loc.y = topEdge - loc.height;
				}
				c.setLocation(loc.getLocation());
			}
		} else if (pullForwardEdge) {
			for (int i = 0; i < components.size(); ++i) {
				ContainerComponent c = components.get(i);
				if (c == nearestUR)
					continue;
				Rectangle loc = rects.get(i).getCopy();
				if (rightBoundComponents.contains(c)) {
					if (loc.x - dw <= c.getParent().getLocation().x)
						loc.x = c.getParent().getLocation().x;
					else
						loc.translate(-dw, 0);
					if (loc.right() > leftEdge)
						loc.x = leftEdge - loc.width;
				}
				if (topBoundComponents.contains(c)) {
					if (loc.y + c.height + dh > c.getParent().height - menuHeight)
						loc.y = c.getParent().height - menuHeight - c.height;
					else
						loc.translate(0, dh);
					if (loc.y < bottomEdge)
						loc.y = bottomEdge;
				}
				c.setLocation(loc.getLocation());
			}
		} else if (pullBackEdge) {
			for (int i = 0; i < components.size(); ++i) {
				ContainerComponent c = components.get(i);
				if (c == nearestLL)
					continue;
				Rectangle loc = rects.get(i).getCopy();
				if (leftBoundComponents.contains(c)) {
					if (loc.x + c.width + dw >= c.getParent().width)
						loc.x = c.getParent().width - c.width;
					else
						loc.translate(dw, 0);
					if (loc.x < rightEdge)
						loc.x = rightEdge;
				}
				if (bottomBoundComponents.contains(c)) {
					if (loc.y - dh <= c.getParent().getLocation().y)
						loc.y = c.getParent().getLocation().y;
					else
						loc.translate(0, -dh);
					if (loc.bottom() > topEdge)
						loc.y = topEdge - loc.height;
				}
				c.setLocation(loc.getLocation());
			}
		} 
		boolean changed = false;
		// maxSize is filled only by the pullForwardCorner branch. Example: x 50, width 100,
		// maxSize.x 180: 150 is below 180, so width becomes 140, leaving a margin of 10.
		if (getLocation().x + dim.width < maxSize.x) {
			dim.width = maxSize.x - getLocation().x + 10;
			changed = true;
		}
		if (getLocation().y + dim.height < maxSize.y) {
			dim.height = maxSize.y - getLocation().y + 10;
			changed = true;
		}
		return true;
	}

	@Override
	public Element getXMLCode(Document doc, Element element) {
		return null;
	}

	@Override
	protected void generateDimensionAttributes(Element container) {
		// Width and height come from the Shape.Width and Shape.Height property values, cast to
		// String.
		container.setAttribute("width", (String) getPropertyValue("Shape.Width"));
		container.setAttribute("height", (String) getPropertyValue("Shape.Height"));
	}
	
	@Override
	public void readFromXML(Widget parent, Node node) {
	}

	@Override
	public String getSkinTypeName() {
		return "";
	}

	@Override
	public boolean isSkinAble() {
		return false;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return null;
	}

	public void addComponentToSelect(ContainerComponent selectedObject) {
		// Only components whose parent is the same object are accepted, and the same component can
		// be added twice. originRect keeps its size but takes the frame's current location.
		if (selectedObject.getParent() != this.getParent())
			return;
		components.add(selectedObject);
		rects.add(selectedObject.getRect());
		originRect.setLocation(this.getLocation());
	}

	@Override
	public void setParent(Container parent) {
		super.setParent(parent);
		originRect = getRect();
	}

	public void setMenuHeight(int height) {
		menuHeight = height;		
	}
}
