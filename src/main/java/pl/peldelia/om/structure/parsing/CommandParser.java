package pl.peldelia.om.structure.parsing;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.types.OMLCommandType;
import pl.peldelia.om.structure.CluModelRegistry;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.om.structure.nodes.CommandLink;
import pl.peldelia.om.structure.nodes.ObjectNode;
import pl.peldelia.om.structure.nodes.QualifiedReference;
import pl.peldelia.om.structure.nodes.UnresolvedReference;

/**
 * Finds the elements an OML command refers to, against the CLU nodes of {@link CluModelRegistry}.
 */
public class CommandParser {
	private static Logger logger = Logger.getLogger(CommandParser.class);

	/**
	 * Every reference of the command, in text order: the command itself, then those in its
	 * arguments or assigned value, then those in the text after it. A reference names
	 * {@code CLU->member} or {@code CLU->object->member} (the CLU given by name,
	 * or by a container holding the object); a resolved one is a {@link QualifiedReference}, read when
	 * its value is taken, others are {@link UnresolvedReference}s.
	 */
	public static List<CommandElement> parse(OMLCommand command) {
		List<CommandElement> elements = new LinkedList<CommandElement>();
		collect(command, elements);
		return elements;
	}

	/**
	 * A link for each resolved reference of the command, read when the command reads it; the owner
	 * is left to the caller. Unresolved references are logged and dropped.
	 */
	static List<CommandLink> links(OMLCommand command) {
		List<CommandLink> links = new LinkedList<CommandLink>();
		for (CommandElement element : parse(command)) {
			if (element instanceof UnresolvedReference) {
				logger.warn("In command " + command + " found reference to the non-existent element " + element);
				continue;
			}
			CommandLink link = new CommandLink();
			link.setElement(element);
			link.setRead(((QualifiedReference) element).isRead());
			links.add(link);
		}
		return links;
	}

	private static void collect(OMLCommand command, List<CommandElement> elements) {
		if (command.getType() == null)
			return;
		elements.add(resolve(command));
		List<String> nested = command.getCallParams();
		if (nested != null) {
			for (String text : nested)
				collect(new OMLCommand(text), elements);
		}
		collect(new OMLCommand(command.getTextAfter()), elements);
	}

	private static CommandElement resolve(OMLCommand command) {
		boolean invoke = command.getType() == OMLCommandType.INVOKE;
		String member = invoke ? command.getCallFunctionName() : command.getFeatureName();
		if (member.endsWith("%"))
			member = member.substring(0, member.length() - 1);
		String objectName = command.getCluObjectName();
		String name = command.getCluName() + "->" + (objectName != null ? objectName + "->" : "") + member;

		CluNode clu = CluModelRegistry.getInstance().findCluNode(command.getCluName());
		if (clu == null) {
			CLU owner = command.getCLU();
			if (owner != null)
				clu = CluModelRegistry.getInstance().findCluNode(owner.getName());
		}
		CommandElement target = null;
		if (clu != null && objectName != null) {
			ObjectNode object = clu.findIoNode(objectName);
			if (object == null)
				object = clu.findPeripheryNode(objectName);
			if (object != null)
				target = invoke ? object.findMethod(member) : object.findFeature(member);
			else if (!invoke)
				// a member of a CLU variable: CLU->variable->Value
				target = clu.findFeature(objectName);
		} else if (clu != null && invoke) {
			target = clu.findScript(member);
			if (target == null)
				target = clu.findMethod(member);
		} else if (clu != null) {
			target = clu.findFeature(member);
			if (target == null)
				target = clu.findIoNode(member);
			if (target == null)
				target = clu.findPeripheryNode(member);
		}
		if (target == null)
			return new UnresolvedReference(name);
		return new QualifiedReference(name, target, command.getType() == OMLCommandType.GETTER);
	}
}
