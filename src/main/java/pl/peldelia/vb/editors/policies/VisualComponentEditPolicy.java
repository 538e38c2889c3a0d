package pl.peldelia.vb.editors.policies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.Connection;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Component role of the edit parts of the visual editors: deleting a component removes it from its
 * diagram (a script node with its connections). The start of a script is not deleted.
 */
public class VisualComponentEditPolicy extends ComponentEditPolicy {

	public VisualComponentEditPolicy() {
		super();
	}

	@Override
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		Object child = getHost().getModel();
		EditPart part = getHost().getParent();
		// The diagram is the model of the nearest part above that holds a page or script diagram.
		while (part != null && !(part.getModel() instanceof VisualPageDiagram)) {
			part = part.getParent();
		}
		if (part == null || child instanceof ScriptStart || !(child instanceof VisualBaseComponent)) {
			return null;
		}
		return new DeleteCommand((VisualPageDiagram) part.getModel(), (VisualBaseComponent) child);
	}

	/**
	 * Removes a component from its diagram; undo puts it and its connections back.
	 */
	private static class DeleteCommand extends Command {

		private final VisualPageDiagram diagram;
		private final VisualBaseComponent component;
		private final List<Connection> connections = new ArrayList<Connection>();

		DeleteCommand(VisualPageDiagram diagram, VisualBaseComponent component) {
			this.diagram = diagram;
			this.component = component;
			setLabel("delete");
		}

		@Override
		public void execute() {
			connections.clear();
			if (component instanceof ScriptComponent) {
				connections.addAll(((ScriptComponent) component).getSourceConnections());
				connections.addAll(((ScriptComponent) component).getTargetConnections());
			}
			for (Connection connection : connections) {
				connection.disconnect();
			}
			diagram.removeChild(component);
		}

		@Override
		public void undo() {
			diagram.addRemovedChild(component);
			for (Connection connection : connections) {
				connection.reconnect();
			}
		}
	}
}
