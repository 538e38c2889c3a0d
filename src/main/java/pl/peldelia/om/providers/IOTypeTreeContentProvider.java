/*
 * Builds the top nodes of a tree that gathers the objects of all CLUs by kind. The parameter
 * containers come first, then one group per IO type, then a group of peripheries and a group of
 * scripts. createGroup makes each group and records its members, so getParent leads back to the
 * group.
 */
package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.peldelia.Messages;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.types.ObjectType;

/**
 * The objects of every CLU grouped by kind: one node per input/output type, then the peripheries
 * and the scripts.
 */
public class IOTypeTreeContentProvider extends ProjectTreeContentProvider {

	/**
	 * @param linkingEnabled
	 *            the links in the containers are shown
	 */
	public IOTypeTreeContentProvider(boolean linkingEnabled) {
		super(linkingEnabled);
	}

	@Override
	protected List<?> getTopElements(TreeObject input) {
		final List<Object> elements = getParameterContainers(input);

		// TreeMap sorts the groups by the type's text, so a type shown as "10" comes before "2".
		final Map<String, List<TreeObject>> ios = new TreeMap<String, List<TreeObject>>();
		for (TreeObject io : getCluChildren(ObjectType.INPUT, ObjectType.OUTPUT, ObjectType.UNKNOWN_IO)) {
			final String type = String.valueOf(((AbstractInputOutput) io.getSpecificObject()).getType());
			if (!ios.containsKey(type))
				ios.put(type, new ArrayList<TreeObject>());
			ios.get(type).add(io);
		}
		for (Map.Entry<String, List<TreeObject>> entry : ios.entrySet())
			elements.add(createGroup(entry.getKey(), ObjectType.IO_SRCVS_TYPE, input, entry.getValue()));

		final List<TreeObject> peripheries = getCluChildren(ObjectType.HARDWARE_PERIPHERY, ObjectType.PROGRAMMABLE_PERIPHERY);
		// The periphery and script groups are added only when they have members.
		if (!peripheries.isEmpty())
			elements.add(createGroup(Messages.tree_lblEveryCLUObjectsContainer, ObjectType.ALL_PERIPHERY_CONTAINER, input, peripheries));

		final List<TreeObject> scripts = new ArrayList<TreeObject>();
		// Scripts sit one level down, inside each CLU's script containers, so they are flattened
		// into one list here.
		for (TreeObject container : getCluChildren(ObjectType.SCRIPT_CONTAINER))
			scripts.addAll(getShownChildren(container));
		if (!scripts.isEmpty())
			elements.add(createGroup(Messages.tree_lblScriptsFromEveryClus, ObjectType.SCRIPT_CONTAINER, input, scripts));
		return elements;
	}
}
