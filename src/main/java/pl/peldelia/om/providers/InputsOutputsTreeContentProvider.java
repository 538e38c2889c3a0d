package pl.peldelia.om.providers;

import java.util.List;

import pl.peldelia.Messages;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.TreeObject;

/**
 * All inputs, or all outputs, of every CLU under one node.
 */
public class InputsOutputsTreeContentProvider extends ProjectTreeContentProvider {
	private final ObjectType containerType;

	/**
	 * @param containerType
	 *            INPUTS_CONTAINER or OUTPUTS_CONTAINER
	 * @param linkingEnabled
	 *            the links in the containers are shown
	 */
	public InputsOutputsTreeContentProvider(ObjectType containerType, boolean linkingEnabled) {
		super(linkingEnabled);
		this.containerType = containerType;
	}

	@Override
	protected List<?> getTopElements(TreeObject input) {
		final List<Object> elements = getParameterContainers(input);
		if (containerType == ObjectType.INPUTS_CONTAINER)
			elements.add(createGroup(Messages.tree_lblInputsContainer, containerType, input, getCluChildren(ObjectType.INPUT)));
		else
			elements.add(createGroup(Messages.tree_lblOutputsContainer, containerType, input, getCluChildren(ObjectType.OUTPUT)));
		return elements;
	}
}
