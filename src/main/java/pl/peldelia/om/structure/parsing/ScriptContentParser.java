package pl.peldelia.om.structure.parsing;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.structure.nodes.CommandLink;

/**
 * Finds the command links of a script's text.
 */
public class ScriptContentParser {

	/**
	 * The links of the OML commands on each line of the script, read when the line reads the value;
	 * the owner is left to the caller.
	 */
	public static List<CommandLink> parse(String content) {
		List<CommandLink> links = new LinkedList<CommandLink>();
		for (String line : content.split("\\R"))
			links.addAll(CommandParser.links(new OMLCommand(line)));
		return links;
	}
}
