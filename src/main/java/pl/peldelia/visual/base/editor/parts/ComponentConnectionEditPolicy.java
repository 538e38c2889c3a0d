/*
 * Turns connection gestures on a node into script-builder commands, treating the host's model as a
 * ScriptComponent and the dragged connection's model as a Connection. Creating a connection is
 * two-phase: the command built on the source node is stored on the request, and the completing
 * step on the target node takes that same command and sets its target. Reconnecting builds a
 * ReconnectConnectionCommand with only the new source or only the new target set.
 */
package pl.peldelia.visual.base.editor.parts;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

import pl.peldelia.scriptbuilder.commands.ConnectionCreateCommand;
import pl.peldelia.scriptbuilder.commands.ReconnectConnectionCommand;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.visual.base.model.Connection;

class ComponentConnectionEditPolicy extends GraphicalNodeEditPolicy {

	final ComponentNodeEditPart editPart;

	ComponentConnectionEditPolicy(ComponentNodeEditPart editPart) {
		this.editPart = editPart;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		Connection connection = (Connection) request.getConnectionEditPart().getModel();
		ScriptComponent newTarget = (ScriptComponent) getHost().getModel();
		ReconnectConnectionCommand cmd = new ReconnectConnectionCommand(connection);
		cmd.setNewTarget(newTarget);
		return cmd;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		Connection connection = (Connection) request.getConnectionEditPart().getModel();
		ScriptComponent newSource = (ScriptComponent) getHost().getModel();
		ReconnectConnectionCommand cmd = new ReconnectConnectionCommand(connection);
		cmd.setNewSource(newSource);
		return cmd;
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		ScriptComponent source = (ScriptComponent) getHost().getModel();
		// The request's new object type must be an Integer connection type; a null value throws
		// NullPointerException on unboxing, and any other type throws ClassCastException.
		int type = (Integer) request.getNewObjectType();
		ConnectionCreateCommand command = new ConnectionCreateCommand(source, type);
		// Stored on the request so getConnectionCompleteCommand, called on the target node,
		// completes this same command instance.
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		ConnectionCreateCommand cmd = (ConnectionCreateCommand) request.getStartCommand();
		cmd.setTarget((ScriptComponent) getHost().getModel());
		return cmd;
	}
}
