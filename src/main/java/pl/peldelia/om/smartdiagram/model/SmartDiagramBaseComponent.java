/*
 * Common base for the smart diagram model elements. It defines the shared enabled, hover and
 * visible property keys, reports that no CLU references were updated, and fires a size event
 * whenever a non-null size is set.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Dimension;

import pl.peldelia.visual.base.model.VisualBaseComponent;

public abstract class SmartDiagramBaseComponent extends VisualBaseComponent {

	private static final long serialVersionUID = 1495641732238587200L;
	public static final String ENABLED_PROP = "Shape.Enabled";
	public static final String MOUSEOVER_PROP = "Shape.Hover";
	public static final String VISIBLE_PROP = "Shape.Visible";
		
	public SmartDiagramBaseComponent() {
		
	}

	
	@Override
	public boolean updateCLUReferences(String oldClu, String newClu) {
		return false;
	}

	
	@Override
	public void setSize(Dimension aSize){
		if (aSize != null) {
			size.setSize(aSize);
			firePropertyChange("Shape.Size",null,size);
		}	
	}

	

}
