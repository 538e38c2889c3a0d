package pl.peldelia.om.structure.parsing;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.structure.nodes.CommandLink;
import pl.peldelia.vb.model.ContainerComponent;

/**
 * Finds the command links of a page component.
 */
public class ComponentCommandExtractor {

	/**
	 * The links of the component's commands (its source and event commands); the owner is left to
	 * the caller.
	 */
	public static List<CommandLink> extract(ContainerComponent component) {
		List<CommandLink> links = new LinkedList<CommandLink>();
		for (OMLCommand command : component.getAllOMLCommands()) {
			if (command != null)
				links.addAll(CommandParser.links(command));
		}
		return links;
	}
}
