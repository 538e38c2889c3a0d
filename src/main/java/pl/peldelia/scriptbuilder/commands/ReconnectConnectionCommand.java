package pl.peldelia.scriptbuilder.commands;

import org.eclipse.gef.commands.Command;

import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.visual.base.model.Connection;

/**
 * Moves the source or the target end of a connection to another component; undo puts both ends
 * back.
 */
public class ReconnectConnectionCommand extends Command {

	private final Connection connection;
	private final ScriptComponent oldSource;
	private final ScriptComponent oldTarget;
	private ScriptComponent newSource;
	private ScriptComponent newTarget;

	public ReconnectConnectionCommand(Connection connection) {
		if (connection == null) {
			throw new IllegalArgumentException();
		}
		this.connection = connection;
		this.oldSource = connection.getSourceComponent();
		this.oldTarget = connection.getTargetComponent();
		setLabel("connection reconnect");
	}

	public void setNewSource(ScriptComponent source) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		newSource = source;
		newTarget = null;
	}

	public void setNewTarget(ScriptComponent target) {
		if (target == null) {
			throw new IllegalArgumentException();
		}
		newSource = null;
		newTarget = target;
	}

	/**
	 * The moved end must not land on the other end, nor duplicate a connection between the same
	 * two components.
	 */
	@Override
	public boolean canExecute() {
		ScriptComponent source = newSource != null ? newSource : oldSource;
		ScriptComponent target = newTarget != null ? newTarget : oldTarget;
		if ((newSource == null && newTarget == null) || source == target) {
			return false;
		}
		for (Connection existing : source.getSourceConnections()) {
			if (existing != connection && existing.getTargetComponent() == target) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void execute() {
		connection.reconnect(newSource != null ? newSource : oldSource, newTarget != null ? newTarget : oldTarget);
	}

	@Override
	public void undo() {
		connection.reconnect(oldSource, oldTarget);
	}
}
