/*
 * Root edit part of the smart diagram. Its figure is a white, opaque free-form layer, and its
 * children are the parts of whatever the diagram model lists as children. While active it listens
 * to the model and rebuilds the child parts when a child is added or removed.
 */
package pl.peldelia.om.smartdiagram.editors.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

import pl.peldelia.om.smartdiagram.model.SmartDiagramModel;
import pl.peldelia.vb.model.VisualPageDiagram;

/**
 * Contents of the smart diagram: a free-form layer holding the cloud, the nodes, their labels and
 * the controls.
 */
class SmartDiagramPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	@Override
	public void activate() {
		// The guard keeps the model from holding this listener twice.
		if (!isActive()) {
			super.activate();
			((SmartDiagramModel) getModel()).addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((SmartDiagramModel) getModel()).removePropertyChangeListener(this);
		}
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		// FreeformLayout places each child at its own layout constraint, which is how ControlPart
		// sets the cloud's area.
		layer.setLayoutManager(new FreeformLayout());
		layer.setOpaque(true);
		layer.setBackgroundColor(ColorConstants.white);
		return layer;
	}

	@Override
	protected void createEditPolicies() {
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List getModelChildren() {
		return ((SmartDiagramModel) getModel()).getChildren();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only changes to the list of children matter here; this part handles no other property.
		if (VisualPageDiagram.CHILD_ADDED_PROP.equals(evt.getPropertyName())
				|| VisualPageDiagram.CHILD_REMOVED_PROP.equals(evt.getPropertyName()))
			refreshChildren();
	}
}
