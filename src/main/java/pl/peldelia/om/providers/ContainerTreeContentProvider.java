package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.List;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.ObjectType;

/**
 * The containers of the Object Manager with what the user placed in them.
 */
public class ContainerTreeContentProvider extends ProjectTreeContentProvider {

	/**
	 * @param linkingEnabled
	 *            the links in the containers are shown
	 */
	public ContainerTreeContentProvider(boolean linkingEnabled) {
		super(linkingEnabled);
	}

	@Override
	protected List<TreeObject> getShownChildren(TreeObject parent) {
		final List<TreeObject> children = super.getShownChildren(parent);
		// Inside a container everything is shown; above, only the way to the containers.
		if ((parent.getType() == ObjectType.CONTAINER && parent.getParent() != null)
				|| parent.getType() == ObjectType.SCRIPT_PARAMETER_CONTAINER)
			return children;
		final List<TreeObject> containers = new ArrayList<TreeObject>();
		for (TreeObject child : children) {
			final ObjectType type = child.getType();
			if (type == ObjectType.OBJECT_MANAGER || type == ObjectType.CONTAINER || type == ObjectType.SCRIPT_PARAMETER_CONTAINER)
				containers.add(child);
		}
		return containers;
	}
}
