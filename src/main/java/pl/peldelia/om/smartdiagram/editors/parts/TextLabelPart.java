/*
 * Edit part for the label beside a node: it builds a TextLabelFigure, cannot be selected or
 * edited, and follows its model's changes.
 */
package pl.peldelia.om.smartdiagram.editors.parts;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;

import pl.peldelia.om.smartdiagram.figures.TextLabelFigure;
import pl.peldelia.om.smartdiagram.model.SmartDiagramBaseComponent;
import pl.peldelia.om.smartdiagram.model.TextLabel;
import pl.peldelia.visual.base.editor.parts.ComponentEditPart;

/**
 * The label beside a node; shown and hidden with its node.
 */
class TextLabelPart extends ComponentEditPart {

	@Override
	protected IFigure createFigureContent() {
		return new TextLabelFigure((TextLabel) getModel());
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A visibility change shows or hides the figure; any other change only repaints it, and
		// the shared handling runs after either.
		if (SmartDiagramBaseComponent.VISIBLE_PROP.equals(evt.getPropertyName()))
			getFigure().setVisible((Boolean) evt.getNewValue());
		else
			getFigure().repaint();
		super.propertyChange(evt);
	}
}
