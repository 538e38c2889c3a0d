package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

import pl.peldelia.Messages;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;

/**
 * The project tree as it is. The normal tree leaves removed objects out and ends each scripts
 * container with an "add script" entry and each interface with an "add page" entry; the trash
 * tree shows only removed objects, with the objects above them.
 */
public class TreeContentProvider extends ProjectTreeContentProvider {
	private final boolean trash;
	/** One add entry per container, so the viewer keeps it across refreshes. */
	private final Map<TreeObject, TreeObject> addEntries = new IdentityHashMap<TreeObject, TreeObject>();

	/**
	 * @param trash
	 *            true: the trash tree
	 */
	public TreeContentProvider(boolean trash) {
		super(true);
		this.trash = trash;
	}

	/**
	 * The viewer tells its nodes apart by identity: TreeObject.equals takes the "Scripts" or
	 * "Applications" folders of two CLUs for one, and refreshing one would update the other.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		super.inputChanged(viewer, oldInput, newInput);
		((StructuredViewer) viewer).setComparer(new IdentityComparer());
	}

	@Override
	public Object[] getChildren(Object element) {
		final TreeObject parent = (TreeObject) element;
		if (trash) {
			final List<TreeObject> removed = new ArrayList<TreeObject>();
			for (TreeObject child : parent.getChildren()) {
				if (child.shouldObjectShowInTrash())
					removed.add(child);
			}
			return removed.toArray();
		}
		final List<TreeObject> children = getShownChildren(parent);
		if (parent.getType() == ObjectType.SCRIPT_CONTAINER)
			children.add(getAddEntry(parent, Messages.tree_common_lblAddScript, ObjectType.ADD_SCRIPT));
		else if (parent.getType() == ObjectType.DIAGRAM_CONTAINER)
			children.add(getAddEntry(parent, Messages.tree_common_lblAddPage, ObjectType.ADD_PAGE));
		return children.toArray();
	}

	private TreeObject getAddEntry(TreeObject container, String name, ObjectType type) {
		TreeObject entry = addEntries.get(container);
		if (entry == null) {
			entry = new TreeObject(TreeModel.FAKE_TREE_OBJECT_ID, name, type);
			entry.setParent(container);
			addEntries.put(container, entry);
		}
		return entry;
	}
}
