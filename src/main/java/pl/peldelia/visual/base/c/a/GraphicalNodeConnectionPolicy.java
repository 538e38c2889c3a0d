/*
 * Builds the GEF commands that connect script components on this node. Creating a connection takes
 * two steps: the source node's policy makes a b command with the request's connection type and
 * stores it as the start command, and the target node's policy takes that same command back and
 * passes it its own host model. Reconnecting wraps the moved Connection in an f command and passes
 * the host's model to it.
 */
package pl.peldelia.visual.base.c.a;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

import pl.peldelia.scriptbuilder.b.b;
import pl.peldelia.scriptbuilder.b.f;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.visual.base.model.Connection;

class GraphicalNodeConnectionPolicy extends GraphicalNodeEditPolicy {

	final VisualBaseNodePart nodePart;
	
	GraphicalNodeConnectionPolicy(VisualBaseNodePart nodePart) {
		super();
		this.nodePart = nodePart;
	}

	/**
	 * The target end was dropped on this host, so the host's ScriptComponent goes to the command
	 * through b; the source variant below uses a instead.
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		Connection conn =
			(Connection)request.getConnectionEditPart().getModel();
		ScriptComponent node =
			(ScriptComponent)getHost().getModel();
		
		f cmd = new f(conn);
		cmd.b(node);
		return cmd;
	}
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		Connection conn =
			(Connection)request.getConnectionEditPart().getModel();
		ScriptComponent node =
			(ScriptComponent)getHost().getModel();

		f cmd = new f(conn);
		cmd.a(node);
		return cmd;
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {

		ScriptComponent script = 
			(ScriptComponent)getHost().getModel();
		// The cast and unboxing need the request's new object type to be a non-null Integer, or
		// this line throws.
		int type = (Integer) request.getNewObjectType();
		b cmd = 
			new b(script, type);
		// Storing the command on the request lets getConnectionCompleteCommand on the target node
		// fetch this same instance.
		request.setStartCommand(cmd);
		return cmd;
		
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		b cmd = 
			(b) request.getStartCommand();
		cmd.a((ScriptComponent)getHost().getModel());
		return cmd;

	}
	

}
