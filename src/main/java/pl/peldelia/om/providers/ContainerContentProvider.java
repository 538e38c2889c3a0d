package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.TreeObjectRules;

/**
 * The object tree of the command dialog: CLUs, containers and the objects in them that a command
 * can address (TreeObjectRules.isStartable).
 */
public class ContainerContentProvider implements ITreeContentProvider {
	private boolean showRoot;

	/**
	 * @param showRoot
	 *            the input is shown as the one top node; otherwise its children are the top nodes
	 */
	public void setShowRoot(boolean showRoot) {
		this.showRoot = showRoot;
	}

	@Override
	public Object[] getElements(Object input) {
		return showRoot ? new Object[] { input } : getChildren(input);
	}

	@Override
	public Object[] getChildren(Object element) {
		final List<TreeObject> children = new ArrayList<TreeObject>();
		for (TreeObject child : ((TreeObject) element).getChildren()) {
			if (TreeObjectRules.isStartable(child))
				children.add(child);
		}
		return children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((TreeObject) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
