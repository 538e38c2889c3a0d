/*
 * Maps each model object of the smart diagram to its edit part. The node and control parts get the
 * editor, so that double clicks and presses reach it.
 */
package pl.peldelia.om.smartdiagram.editors.parts;

import org.eclipse.gef.EditPart;

import pl.peldelia.om.smartdiagram.editors.SmartDiagramEditor;
import pl.peldelia.om.smartdiagram.model.SmartDiagramBaseComponent;
import pl.peldelia.om.smartdiagram.model.SmartDiagramConnectionModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.smartdiagram.model.TextLabel;
import pl.peldelia.visual.base.editor.parts.AbstractComponentEditPartFactory;

/**
 * Edit parts of the smart diagram; nodes and controls report double clicks and presses to the
 * editor.
 */
public class SmartDiagramPartFactory extends AbstractComponentEditPartFactory {

	private final SmartDiagramEditor editor;

	public SmartDiagramPartFactory(SmartDiagramEditor editor) {
		this.editor = editor;
	}

	@Override
	protected EditPart createPart(Object model) {
		if (model instanceof SmartDiagramModel)
			return new SmartDiagramPart();
		if (model instanceof SmartDiagramNodeModel)
			return new SmartDiagramNodePart(editor);
		if (model instanceof TextLabel)
			return new TextLabelPart();
		if (model instanceof SmartDiagramConnectionModel)
			return new SmartDiagramConnectionPart();
		// Nodes, labels and connections are matched first; any other SmartDiagramBaseComponent,
		// such as the cloud and the controls, becomes a ControlPart.
		if (model instanceof SmartDiagramBaseComponent)
			return new ControlPart(editor);
		// Anything else falls back to the shared factory.
		return super.createPart(model);
	}
}
