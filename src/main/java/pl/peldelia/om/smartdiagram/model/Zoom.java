/*
 * Model for a 27 by 27 zoom button that stores its zoom step and a mouse-over flag.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Dimension;

public class Zoom extends SmartDiagramBaseComponent {

	private static final long serialVersionUID = -6658418475865647570L;
	private float zommStep;
	private boolean mouseOver;
	public static final String MAGNIFICATION_PROP = "Shape.Prop.Magnification";//$NON-NLS-1$
	
	
	public Zoom(){
		setSize(new Dimension(27,27));
	}
	
	@Override
	public Object getPropertyValue(Object propName) {
		return super.getPropertyValue(propName);
	}
	
	public float getZommStep() {
		return zommStep;
	}

	public void setZommStep(float zommStep) {
		this.zommStep = zommStep;
		// Listeners learn whether the step zooms in: +0.2 sends true, -0.2 sends false, and a step
		// of 0 counts as zoom-in.
		firePropertyChange(MAGNIFICATION_PROP,null,zommStep >= 0);
	}
	
	public boolean isMouseOver() {
		return mouseOver;
	}
	public void setMouseOver(boolean mouseOver) {
		this.mouseOver = mouseOver;
		firePropertyChange(MOUSEOVER_PROP,null,mouseOver);
	}
	
			
}
