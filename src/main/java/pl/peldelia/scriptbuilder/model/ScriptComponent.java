package pl.peldelia.scriptbuilder.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.peldelia.visual.base.model.Connection;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * A node of a script diagram with its incoming and outgoing connections. A plain ScriptComponent
 * is an action: its text is one OML command; subclasses are the start node and conditions.
 */
public class ScriptComponent extends VisualBaseComponent {

	private static final long serialVersionUID = 4386052173340871548L;

	public static final String TEXT_PROP = "Shape.Text";

	private String text = "";
	private final List<Connection> sourceConnections = new ArrayList<Connection>();
	private final List<Connection> targetConnections = new ArrayList<Connection>();

	public ScriptComponent() {
	}

	/**
	 * Registers the connection as outgoing when this is its source, as incoming when this is its
	 * target, and fires SOURCE_CONNECTIONS_PROP or TARGET_CONNECTIONS_PROP.
	 */
	public void addConnection(Connection connection) {
		if (connection == null || connection.getSourceComponent() == connection.getTargetComponent()) {
			throw new IllegalArgumentException();
		}
		if (connection.getSourceComponent() == this) {
			sourceConnections.add(connection);
			firePropertyChange(SOURCE_CONNECTIONS_PROP, null, connection);
		} else if (connection.getTargetComponent() == this) {
			targetConnections.add(connection);
			firePropertyChange(TARGET_CONNECTIONS_PROP, null, connection);
		}
	}

	public void removeConnection(Connection connection) {
		if (connection == null) {
			throw new IllegalArgumentException();
		}
		if (sourceConnections.remove(connection)) {
			firePropertyChange(SOURCE_CONNECTIONS_PROP, null, connection);
		} else if (targetConnections.remove(connection)) {
			firePropertyChange(TARGET_CONNECTIONS_PROP, null, connection);
		}
	}

	/** Outgoing connections, as a copy. */
	public List<Connection> getSourceConnections() {
		return new ArrayList<Connection>(sourceConnections);
	}

	/** Incoming connections, as a copy. */
	public List<Connection> getTargetConnections() {
		return new ArrayList<Connection>(targetConnections);
	}

	/** The OML text of the node, never null. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text != null ? text : "";
		firePropertyChange(TEXT_PROP, old, this.text);
	}

	/**
	 * Renames the CLU in "oldName->..." references of the text, where oldName stands as a whole
	 * name, e.g. "CLU1->x" but not "MyCLU1->x".
	 */
	@Override
	public boolean updateCLUReferences(String oldName, String newName) {
		Matcher m = Pattern.compile("(?<!\\w)" + Pattern.quote(oldName) + "->").matcher(text);
		if (!m.find()) {
			return false;
		}
		setText(m.replaceAll(Matcher.quoteReplacement(newName + "->")));
		return true;
	}
}
