package pl.peldelia.scriptbuilder.commands;

import org.eclipse.gef.commands.Command;

import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.visual.base.model.Connection;

/**
 * Connects two script components with a new connection of the given line style
 * (Connection.SOLID_CONNECTION or DASHED_CONNECTION).
 */
public class ConnectionCreateCommand extends Command {

	private final ScriptComponent source;
	private final int lineStyle;
	private ScriptComponent target;
	private Connection connection;

	public ConnectionCreateCommand(ScriptComponent source, int lineStyle) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		this.source = source;
		this.lineStyle = lineStyle;
		setLabel("connection creation");
	}

	public void setTarget(ScriptComponent target) {
		if (target == null) {
			throw new IllegalArgumentException();
		}
		this.target = target;
	}

	/**
	 * A component is not connected to itself, nor twice to the same target. Before the target is
	 * set (the first click of the connection tool) the command can still go on.
	 */
	@Override
	public boolean canExecute() {
		if (source == target) {
			return false;
		}
		for (Connection existing : source.getSourceConnections()) {
			if (existing.getTargetComponent() == target) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void execute() {
		connection = new Connection(source, target);
		connection.setLineStyle(lineStyle);
	}

	@Override
	public void redo() {
		connection.reconnect();
	}

	@Override
	public void undo() {
		connection.disconnect();
	}
}
