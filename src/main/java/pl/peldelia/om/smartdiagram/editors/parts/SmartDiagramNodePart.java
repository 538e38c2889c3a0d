/*
 * Edit part for a node of the smart diagram. It builds the node's figure with an icon chosen by
 * the type of the node's element and hands that figure to the node model at the current scale. It
 * forwards a GEF open request (a double click) to the editor's open method, which decides which
 * level to show.
 */
package pl.peldelia.om.smartdiagram.editors.parts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;

import pl.peldelia.om.smartdiagram.editors.SmartDiagramEditor;
import pl.peldelia.om.smartdiagram.figures.SmartDiagramFigure;
import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.om.structure.nodes.DefinedFeatureNode;
import pl.peldelia.om.structure.nodes.IoNode;
import pl.peldelia.om.structure.nodes.PeripheryNode;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.visual.base.editor.parts.ComponentNodeEditPart;

/**
 * A node of the smart diagram: its icon, selected through the diagram's model; a double click
 * opens its level in the editor.
 */
class SmartDiagramNodePart extends ComponentNodeEditPart {

	private final SmartDiagramEditor editor;

	SmartDiagramNodePart(SmartDiagramEditor editor) {
		this.editor = editor;
	}

	private SmartDiagramNodeModel getNode() {
		return (SmartDiagramNodeModel) getModel();
	}

	@Override
	protected IFigure createFigureContent() {
		SmartDiagramNodeModel node = getNode();
		// attachFigure binds the figure to the node at the node's scale; the figure's visibility
		// starts from the model's.
		SmartDiagramFigure figure = new SmartDiagramFigure(node, IconImages.getImage(iconOf(node.getMapObject())));
		node.attachFigure(figure, node.getScale());
		figure.setVisible(node.isVisible());
		return figure;
	}

	/**
	 * The tests run in this order and the first match wins; an element of none of the four types,
	 * or null, gets the embedded features icon.
	 */
	private static String iconOf(CommandElement element) {
		if (element instanceof CluNode)
			return "icons/om/clu16.png";
		if (element instanceof PeripheryNode)
			return "icons/om/programmable_periphery.png";
		if (element instanceof IoNode)
			return IconImages.inputOutputIcon;
		if (element instanceof DefinedFeatureNode)
			return "icons/om/defined_features16.png";
		return "icons/om/embedded_features16.png";
	}

	@Override
	protected void createEditPolicies() {
		// nodes are only selected and opened, not edited
	}

	@Override
	public void performRequest(Request req) {
		// Only open requests act; any other request is ignored and is not passed to the
		// superclass.
		if (RequestConstants.REQ_OPEN.equals(req.getType()))
			editor.open(getNode());
	}
}
