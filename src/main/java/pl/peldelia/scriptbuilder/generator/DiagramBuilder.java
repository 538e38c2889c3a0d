package pl.peldelia.scriptbuilder.generator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.visual.base.model.Connection;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Builds the OML text of a visual script. Starting at the start node, each action gives its
 * command line and each condition an "if ... then ... else ... end" block, whose branches end
 * where they meet again; nested lines are indented with a tab.
 */
public class DiagramBuilder {

	private static final Logger log = Logger.getLogger(DiagramBuilder.class);

	private final List<String> lines = new LinkedList<String>();

	/**
	 * Returns the script text, "" for a diagram with only its start node, or null when the diagram
	 * is invalid: no single start, a node that the start does not reach, a node without text, an
	 * action with two successors, a condition with two branches of the same logic value, or a
	 * loop.
	 */
	public String build(VisualScriptDiagram diagram) {
		if (diagram == null) {
			return null;
		}
		ScriptStart start = null;
		List<ScriptComponent> components = new ArrayList<ScriptComponent>();
		for (VisualBaseComponent child : diagram.getChildren()) {
			if (!(child instanceof ScriptComponent)) {
				continue;
			}
			if (child instanceof ScriptStart) {
				if (start != null) {
					log.warn("Script diagram has more than one start");
					return null;
				}
				start = (ScriptStart) child;
			}
			components.add((ScriptComponent) child);
		}
		if (start == null || !isValid(start, components) || hasLoop(start, new HashSet<ScriptComponent>())) {
			return null;
		}
		lines.clear();
		emit(next(start), null, "");
		return String.join("\n", lines);
	}

	private boolean isValid(ScriptStart start, List<ScriptComponent> components) {
		Set<ScriptComponent> reached = reachable(start);
		for (ScriptComponent component : components) {
			if (!reached.contains(component)) {
				log.warn("Script diagram has a node not connected to its start: " + component.getText());
				return false;
			}
			if (component != start && component.getText().trim().isEmpty()) {
				return false;
			}
			int thenCount = 0;
			int elseCount = 0;
			for (Connection connection : component.getSourceConnections()) {
				if (isElse(connection)) {
					elseCount++;
				} else {
					thenCount++;
				}
			}
			if (component instanceof ScriptCondition ? thenCount > 1 || elseCount > 1 : thenCount + elseCount > 1) {
				return false;
			}
		}
		return true;
	}

	private boolean hasLoop(ScriptComponent component, Set<ScriptComponent> path) {
		if (!path.add(component)) {
			return true;
		}
		for (Connection connection : component.getSourceConnections()) {
			if (hasLoop(connection.getTargetComponent(), path)) {
				return true;
			}
		}
		path.remove(component);
		return false;
	}

	/**
	 * Writes the nodes from component on until stop (exclusive) or the end of the path.
	 */
	private void emit(ScriptComponent component, ScriptComponent stop, String indent) {
		while (component != null && component != stop) {
			if (component instanceof ScriptCondition) {
				ScriptComponent thenBranch = next(component, true);
				ScriptComponent elseBranch = next(component, false);
				ScriptComponent join = join(thenBranch, elseBranch);
				lines.add(indent + "if " + component.getText().trim() + " then");
				emit(thenBranch, join, indent + "\t");
				if (elseBranch != null && elseBranch != join) {
					lines.add(indent + "else");
					emit(elseBranch, join, indent + "\t");
				}
				lines.add(indent + "end");
				component = join;
			} else {
				lines.add(indent + component.getText().trim());
				component = next(component);
			}
		}
	}

	private static ScriptComponent next(ScriptComponent component) {
		List<Connection> connections = component.getSourceConnections();
		return connections.isEmpty() ? null : connections.get(0).getTargetComponent();
	}

	/**
	 * A condition's successor along a connection that is not an else branch (then = true) or along
	 * the else branch (then = false).
	 */
	private static ScriptComponent next(ScriptComponent component, boolean then) {
		for (Connection connection : component.getSourceConnections()) {
			if (isElse(connection) != then) {
				return connection.getTargetComponent();
			}
		}
		return null;
	}

	private static boolean isElse(Connection connection) {
		return Boolean.FALSE.equals(connection.getLogicValue());
	}

	/**
	 * The first node on the paths from b (nearest first) that a reaches too, or null when the two
	 * branches never meet.
	 */
	private static ScriptComponent join(ScriptComponent a, ScriptComponent b) {
		if (a == null || b == null) {
			return null;
		}
		Set<ScriptComponent> fromA = reachable(a);
		for (ScriptComponent component : reachable(b)) {
			if (fromA.contains(component)) {
				return component;
			}
		}
		return null;
	}

	/**
	 * The component and every node after it, nearest first.
	 */
	private static Set<ScriptComponent> reachable(ScriptComponent component) {
		Set<ScriptComponent> result = new LinkedHashSet<ScriptComponent>();
		LinkedList<ScriptComponent> queue = new LinkedList<ScriptComponent>();
		queue.add(component);
		while (!queue.isEmpty()) {
			ScriptComponent current = queue.removeFirst();
			if (result.add(current)) {
				for (Connection connection : current.getSourceConnections()) {
					queue.add(connection.getTargetComponent());
				}
			}
		}
		return result;
	}
}
