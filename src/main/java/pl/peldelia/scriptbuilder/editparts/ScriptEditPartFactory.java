/*
 * Maps each model object of the script diagram to a new edit part of its kind: the diagram, a
 * step, a comment or a connection. Any other model is left to the base factory.
 */
package pl.peldelia.scriptbuilder.editparts;

import org.eclipse.gef.EditPart;

import pl.peldelia.scriptbuilder.editparts.diagram.ScriptDiagramEditPart;
import pl.peldelia.scriptbuilder.model.ScriptComment;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.visual.base.editor.parts.AbstractComponentEditPartFactory;
import pl.peldelia.visual.base.model.Connection;

/**
 * Edit parts of the visual script editor: the diagram, its steps, comments and connections.
 */
public class ScriptEditPartFactory extends AbstractComponentEditPartFactory {

	@Override
	protected EditPart createPart(Object model) {
		// The tests run in order and the first match wins.
		if (model instanceof VisualScriptDiagram) {
			return new ScriptDiagramEditPart();
		} else if (model instanceof ScriptComponent) {
			return new ScriptComponentEditPart();
		} else if (model instanceof ScriptComment) {
			return new ScriptCommentEditPart();
		} else if (model instanceof Connection) {
			return new ScriptConnectionEditPart();
		}
		return super.createPart(model);
	}
}
