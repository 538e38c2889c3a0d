/*
 * Node edit part that adds connections to ComponentEditPart. It picks the anchor from the model
 * type and builds a new anchor on every request. It installs the connection edit policy and reads
 * source and target connection lists from script components or smart diagram nodes.
 * Connection-change events refresh the matching connection edit parts. All other events go to the
 * base geometry handling.
 */
package pl.peldelia.visual.base.editor.parts;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.visual.base.anchors.MidpointAnchor;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public abstract class ComponentNodeEditPart extends ComponentEditPart implements NodeEditPart {

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart part) {
		return createAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart part) {
		return createAnchor();
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return createAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return createAnchor();
	}
	
	private ConnectionAnchor createAnchor() {
		ConnectionAnchor anchor;
		// Start nodes use an ellipse anchor and condition nodes a side-midpoint anchor; all other
		// node types use a chopbox anchor on the figure's bounds.
		if (getModel() instanceof ScriptStart) {
			anchor = new EllipseAnchor(getFigure());
		} else if (getModel() instanceof ScriptCondition) {
			anchor = new MidpointAnchor(getFigure());
		} else {
			anchor = new ChopboxAnchor(getFigure());
		}

		return anchor;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if ("Shape.SourceConn".equals(property)) {
			try {
				refreshSourceConnections();
			} catch (NullPointerException npex) {
				// If refreshing throws NullPointerException, the event goes to the base handler,
				// which acts only on size and location, so nothing further happens for this
				// property.
				super.propertyChange(event);
			}
		} else if ("Shape.TargetConn".equals(property)) {
			refreshTargetConnections();
		} else {
			super.propertyChange(event);
		}
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		// Added after the base policies, under the node-policy role that handles connection
		// creation and reconnection.
		installEditPolicy("GraphicalNodeEditPolicy", new ComponentConnectionEditPolicy(this));
	}

	@SuppressWarnings("rawtypes")
	protected List getModelSourceConnections() {
		VisualBaseComponent component = getComponent();
		if (component instanceof ScriptComponent) {
			return ((ScriptComponent) getComponent()).getSourceConnections();
		} else if (component instanceof SmartDiagramNodeModel) {
			return ((SmartDiagramNodeModel) getComponent()).getSourceConnections();
		}

		// Models that are neither type yield null rather than an empty list.
		return null;
	}

	@SuppressWarnings("rawtypes")
	protected List getModelTargetConnections() {
		VisualBaseComponent component = getComponent();
		if (component instanceof ScriptComponent) {
			return ((ScriptComponent) getComponent()).getTargetConnections();
		} else if (component instanceof SmartDiagramNodeModel) {
			return ((SmartDiagramNodeModel) getComponent()).getTargetConnections();
		}

		return null;
	}
}
