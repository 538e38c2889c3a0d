package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 
 * Background model element placed at the top left corner of the diagram area
 * and covering the whole area. 
 */
public class Cloud extends SmartDiagramBaseComponent {

	private static final long serialVersionUID = -6658418475865647570L;
	public static final String RECTANGLE_PROP = "Shape.Rect"; //$NON-NLS-1$
	public static final String PINNED_PROP = "Shape.Pinned";
	private boolean visible;
	private Rectangle rect = new Rectangle();

	
	
	public Cloud(){
		setLocation(new Point(0,0));
		// The fixed 10000 by 10000 size, placed at the origin, covers the diagram area only up to
		// 10000 pixels in each direction.
		setSize(new Dimension(10000,10000));
		
	}
	
	@Override
	public Object getPropertyValue(Object propName) {
		return super.getPropertyValue(propName);
	}
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
		// A null old value makes the event fire even when the value has not changed.
		firePropertyChange(VISIBLE_PROP,null,visible);
	}

	/**
	 * Returns the stored instance that setRect was given, so changes to it change the model's
	 * rectangle.
	 */
	public Rectangle getRect2() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
		firePropertyChange(RECTANGLE_PROP,null,rect);
	}

	//Only notifies listeners, the pinned point is not stored 
	public void setPinned(Point pinned) {
		firePropertyChange(PINNED_PROP,null,pinned);
	}
	
			
}
