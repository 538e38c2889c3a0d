package pl.peldelia.om.structure.nodes;

import java.util.LinkedList;
import java.util.List;

/**
 * Node of the CLU cross-reference graph (CLU, IO, periphery, feature, event, script, method,
 * diagram, component or reference) with its name, its parent and the command links it owns.
 */
public abstract class CommandElement {
	private String name;
	private CommandElement parent;
	private final List<CommandLink> links = new LinkedList<CommandLink>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(CommandElement parent) {
		this.parent = parent;
	}

	/**
	 * The top node above this one: the CLU node of a CLU's element, the group node of a diagram's
	 * element.
	 */
	public CommandElement getGroup() {
		return parent == null ? this : parent.getGroup();
	}

	/**
	 * The CLU node this element belongs to, null outside a CLU.
	 */
	CluNode getCluNode() {
		return parent == null ? null : parent.getCluNode();
	}

	/**
	 * Adds a link owned by this element; a link to an element of another CLU connects the two CLU
	 * nodes.
	 */
	public void addLink(CommandLink link) {
		links.add(link);
		CluNode from = getCluNode();
		CluNode to = link.getElement().getCluNode();
		if (from != null && to != null && from != to) {
			from.addReferenced(to);
		}
	}

	public List<CommandLink> getLinks() {
		return links;
	}

	@Override
	public String toString() {
		return getName();
	}
}
