package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.TreeObjectRules;

/**
 * The object tree of the command dialog: CLUs, containers and the objects in them that a command
 * can address (TreeObjectRules.isStartable).
 */
public class ContainerContentProvider implements ITreeContentProvider {
	private boolean showRoot;
	/** The input, and the node that stands for it as the one top node. */
	private TreeObject root;
	private TreeObject shownRoot;

	/**
	 * @param showRoot
	 *            the input is shown as the one top node; otherwise its children are the top nodes
	 */
	public void setShowRoot(boolean showRoot) {
		this.showRoot = showRoot;
	}

	/**
	 * The viewer tells its elements apart by identity: TreeObject.equals compares names, and a node
	 * equal to the input would be expanded as the input again, without end.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		((StructuredViewer) viewer).setComparer(new IdentityComparer());
	}

	@Override
	public Object[] getElements(Object input) {
		if (!showRoot) {
			return getChildren(input);
		}
		// The input itself cannot be an element of the viewer: a detached copy stands for it.
		if (root != input) {
			root = (TreeObject) input;
			shownRoot = new TreeObject(-1, root.getName(), root.getType());
			shownRoot.setSpecificObject(root.getSpecificObject());
			shownRoot.setParent(root.getParent());
		}
		return new Object[] { shownRoot };
	}

	@Override
	public Object[] getChildren(Object element) {
		final List<TreeObject> children = new ArrayList<TreeObject>();
		for (TreeObject child : (element == shownRoot ? root : (TreeObject) element).getChildren()) {
			if (TreeObjectRules.isStartable(child))
				children.add(child);
		}
		return children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		final TreeObject parent = ((TreeObject) element).getParent();
		return showRoot && parent == root ? shownRoot : parent;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
