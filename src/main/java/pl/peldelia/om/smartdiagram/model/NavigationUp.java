/*
 * Model for a 70 by 27 navigation control with enabled and mouse-over flags. Each setter stores
 * its flag and fires ENABLED_PROP or MOUSEOVER_PROP with the new value and a null old value, so
 * listeners are told even when nothing changed.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Dimension;

public class NavigationUp extends SmartDiagramBaseComponent {

	private static final long serialVersionUID = -6658418475865647570L;
	private boolean enabled;
	private boolean mouseOver;
	
	
	public NavigationUp(){
		setSize(new Dimension(70,27));
	}
	
	@Override
	public Object getPropertyValue(Object propName) {
		return super.getPropertyValue(propName);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		firePropertyChange(ENABLED_PROP,null,enabled);
	}
	public boolean isMouseOver() {
		return mouseOver;
	}
	public void setMouseOver(boolean mouseOver) {
		this.mouseOver = mouseOver;
		firePropertyChange(MOUSEOVER_PROP,null,mouseOver);
	}
	
			
}
