/*
 * Links the page to its interface group as parent, so getGroup on the page resolves to that group.
 */
package pl.peldelia.om.structure.nodes;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of an interface with its components.
 */
public class DiagramObjectNode extends CommandElement {
	private final List<ComponentNode> components = new LinkedList<ComponentNode>();

	public DiagramObjectNode(DiagramGroupNode group) {
		setParent(group);
	}

	public void addComponent(ComponentNode component) {
		components.add(component);
	}
}
