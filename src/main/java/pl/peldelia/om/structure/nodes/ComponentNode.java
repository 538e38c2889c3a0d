package pl.peldelia.om.structure.nodes;

import java.util.List;

/**
 * One page component with the links found in its commands.
 */
public class ComponentNode extends CommandElement {

	public ComponentNode(String name) {
		setName(name);
	}

	public void setLinks(List<CommandLink> links) {
		getLinks().clear();
		for (CommandLink link : links)
			addLink(link);
	}
}
