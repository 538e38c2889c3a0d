/*
 * Model for a 220 by 14 control with three flags: mouse-over, show-all-children and visible. Each
 * setter stores its flag and fires MOUSEOVER_PROP, SHOWALL_PROP or VISIBLE_PROP with the new
 * value.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Dimension;

public class ShowAllInCloud extends SmartDiagramBaseComponent {

	private static final long serialVersionUID = -6658418475865647570L;
	private boolean mouseOver;
	private boolean showAllChilds;
	/**
	 * Starts false; SmartDiagramModel.setCloudVisible sets it together with the cloud's own
	 * visibility.
	 */
	private boolean visible;
	public static final String SHOWALL_PROP = "Shape.Action.ShowAll";//$NON-NLS-1$
	
	
	public ShowAllInCloud(){
		setSize(new Dimension(220,14));
	}
	
	@Override
	public Object getPropertyValue(Object propName) {
		return super.getPropertyValue(propName);
	}
	
	public boolean isMouseOver() {
		return mouseOver;
	}
	public void setMouseOver(boolean mouseOver) {
		this.mouseOver = mouseOver;
		firePropertyChange(MOUSEOVER_PROP,null,mouseOver);
	}

	public boolean isShowAllChilds() {
		return showAllChilds;
	}

	/**
	 * The old value passed is null, so listeners get the event even when the flag is unchanged.
	 */
	public void setShowAllChilds(boolean showAllChilds) {
		this.showAllChilds = showAllChilds;
		firePropertyChange(SHOWALL_PROP,null,showAllChilds);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		firePropertyChange(VISIBLE_PROP,null,visible);
	}
	
			
}
