/*
 * Shared base of CLU, IO and periphery nodes, holding their features, methods and events, each
 * looked up by exact name through find. The setters store the given list itself in place of the
 * current one, so a later change to that list shows up in the lookups.
 */
package pl.peldelia.om.structure.nodes;

import java.util.LinkedList;
import java.util.List;

/**
 * A node with features, methods and events: a CLU, an IO or a periphery.
 */
public abstract class ObjectNode extends CommandElement {
	private List<CommandElement> features = new LinkedList<CommandElement>();
	private List<MethodNode> methods = new LinkedList<MethodNode>();
	private List<EventNode> events = new LinkedList<EventNode>();

	public void setFeatures(List<CommandElement> features) {
		this.features = features;
	}

	public void setMethods(List<MethodNode> methods) {
		this.methods = methods;
	}

	public void setEvents(List<EventNode> events) {
		this.events = events;
	}

	public CommandElement findFeature(String name) {
		return find(features, name);
	}

	public MethodNode findMethod(String name) {
		return find(methods, name);
	}

	public EventNode findEvent(String name) {
		return find(events, name);
	}

	/**
	 * Scans the list in order and returns the first element whose name equals the given one, or
	 * null when none matches or the list is empty; every element must have a non-null name, or the
	 * comparison throws.
	 */
	static <T extends CommandElement> T find(List<T> elements, String name) {
		for (T element : elements) {
			if (element.getName().equals(name))
				return element;
		}
		return null;
	}
}
