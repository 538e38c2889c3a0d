/*
 * Node edit parts that can be connected. They pick a connection anchor from the model type,
 * refresh their source or target connections on the matching model events, and install
 * GraphicalNodeConnectionPolicy so connections can be created and reconnected. Connection lists
 * come from the u and v methods of ScriptComponent or SmartDiagramNodeModel.
 */
package pl.peldelia.visual.base.c.a;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public abstract class VisualBaseNodePart extends VisualBaseEditPart implements NodeEditPart {

	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart p) {
		return createAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart p) {
		return createAnchor();
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request r) {
		return createAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request r) {
		return createAnchor();
	}

	/**
	 * A new anchor is made on each call: a ScriptStart gets an EllipseAnchor, a ScriptCondition
	 * gets pl.peldelia.visual.base.a.a, and any other model gets a ChopboxAnchor, all on this
	 * part's figure.
	 */
	private ConnectionAnchor createAnchor(){
		if(super.getModel() instanceof ScriptStart){
			return new EllipseAnchor(getFigure());
		}
		else if(super.getModel() instanceof ScriptCondition){
			return new pl.peldelia.visual.base.a.a(getFigure());
		}
		else{
			return new ChopboxAnchor(getFigure());
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("Shape.SourceConn".equals(prop)) {
			// A NullPointerException thrown during the refresh is caught here, and the event goes
			// to the base handler instead of propagating.
			try{
				refreshSourceConnections();
			}
			catch(NullPointerException ex){
				super.propertyChange(evt);	
			}
		} else if ("Shape.TargetConn".equals(prop)) {
			refreshTargetConnections();
		} else {
			// Size and location changes reach the base class, which updates the layout constraint.
			super.propertyChange(evt);
		}
	}

	protected void createEditPolicies() { 
		super.createEditPolicies(); 
		// The base component policy is installed first, then the node policy that builds the
		// connection commands.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GraphicalNodeConnectionPolicy(this)); 
	}

	/**
	 * Only ScriptComponent and SmartDiagramNodeModel supply source connections; any other
	 * component type yields null.
	 */
	protected List getModelSourceConnections() {
		VisualBaseComponent component = getComponent();
		if(component instanceof ScriptComponent){
			return ((ScriptComponent) getComponent()).u();
		}
		else if(component instanceof SmartDiagramNodeModel){
			return ((SmartDiagramNodeModel) getComponent()).u();
		}
		
		return null;
	}

	/**
	 * Uses the same type checks as the source list, but reads v instead of u.
	 */
	protected List getModelTargetConnections() {
		VisualBaseComponent component = getComponent();
		if(component instanceof ScriptComponent){
			return ((ScriptComponent) getComponent()).v();
		}
		else if(component instanceof SmartDiagramNodeModel){
			return ((SmartDiagramNodeModel) getComponent()).v();
		}
		
		return null;
	}
}
