/*
 * Shows the parameter containers and then the shown CLUs, by name, at the top. Under a CLU it
 * groups the inputs/outputs by the module they belong to, then lists the peripheries. Any other
 * child of a CLU is left out. Nodes other than CLUs, including the module groups, get the base
 * class's filtered children.
 */
package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.types.ObjectType;

/**
 * The CLUs with their inputs/outputs grouped by IO module, and their peripheries. A module node
 * is named "&lt;module name&gt; x&lt;module id&gt;" (TreeObjectRules.isInactiveIoModule reads the id
 * back).
 */
public class SpecificTypeTreeContentProvider extends ProjectTreeContentProvider {

	/**
	 * @param linkingEnabled
	 *            the links in the containers are shown
	 */
	public SpecificTypeTreeContentProvider(boolean linkingEnabled) {
		super(linkingEnabled);
	}

	@Override
	protected List<?> getTopElements(TreeObject input) {
		final List<Object> elements = getParameterContainers(input);
		elements.addAll(getClus());
		return elements;
	}

	@Override
	public Object[] getChildren(Object element) {
		final TreeObject parent = (TreeObject) element;
		// createGroup added a module group's members as its children, so this path shows them.
		if (parent.getType() != ObjectType.CLU)
			return super.getChildren(element);

		// LinkedHashMap keeps the modules in the order in which their first IO appears under the
		// CLU.
		final Map<InputOutputDefinition, List<TreeObject>> ios = new LinkedHashMap<InputOutputDefinition, List<TreeObject>>();
		final List<Object> children = new ArrayList<Object>();
		final List<TreeObject> peripheries = new ArrayList<TreeObject>();
		for (TreeObject child : getShownChildren(parent)) {
			if (child.getSpecificObject() instanceof AbstractInputOutput) {
				final InputOutputDefinition module = ((AbstractInputOutput) child.getSpecificObject()).getModule();
				if (!ios.containsKey(module))
					ios.put(module, new ArrayList<TreeObject>());
				ios.get(module).add(child);
			} else if (child.getType() == ObjectType.HARDWARE_PERIPHERY || child.getType() == ObjectType.PROGRAMMABLE_PERIPHERY) {
				peripheries.add(child);
			}
		}
		for (Map.Entry<InputOutputDefinition, List<TreeObject>> entry : ios.entrySet()) {
			final InputOutputDefinition module = entry.getKey();
			// For example, module id 3 gives the name "<module name> x3".
			final String name = CLUIOMInterface.getInstance().getModuleName(module.getModuleClass()) + " x" + module.getModuleID();
			// createGroup maps each IO to this group, so getParent returns the module node.
			children.add(createGroup(name, ObjectType.IO_MODULE, parent, entry.getValue()));
		}
		children.addAll(peripheries);
		return children.toArray();
	}
}
