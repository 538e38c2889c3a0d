package pl.peldelia.om.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.model.BaseWorkbenchContentProvider;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.SortComparators;

/**
 * Base of the providers of the navigation trees. Their input is a root of the project tree; they
 * show its objects, leaving out removed ones and, when linking is off, links. Group nodes made by
 * a provider (id -1) hold the objects they group as children, without becoming their parent.
 */
abstract class ProjectTreeContentProvider extends BaseWorkbenchContentProvider {
	/** Links placed in containers are shown. */
	protected final boolean linkingEnabled;
	/** The node each grouped object is shown under, for the viewer's way up (reveal, select). */
	private final Map<TreeObject, TreeObject> groupOfMember = new IdentityHashMap<TreeObject, TreeObject>();

	ProjectTreeContentProvider(boolean linkingEnabled) {
		this.linkingEnabled = linkingEnabled;
	}

	@Override
	public Object[] getChildren(Object element) {
		return getShownChildren((TreeObject) element).toArray();
	}

	@Override
	public final Object[] getElements(Object input) {
		groupOfMember.clear();
		return getTopElements((TreeObject) input).toArray();
	}

	/**
	 * @return the top nodes shown for the input; by default its shown children
	 */
	protected List<?> getTopElements(TreeObject input) {
		return Arrays.asList(getChildren(input));
	}

	@Override
	public Object getParent(Object element) {
		final TreeObject group = groupOfMember.get(element);
		return group != null ? group : ((TreeObject) element).getParent();
	}

	protected List<TreeObject> getShownChildren(TreeObject parent) {
		final List<TreeObject> shown = new ArrayList<TreeObject>();
		for (TreeObject child : parent.getChildren()) {
			if (!child.isRemoved() && (linkingEnabled || !child.isLink()))
				shown.add(child);
		}
		return shown;
	}

	/**
	 * @return the script-parameter containers that a dialog put into its input; they stay first
	 */
	protected static List<Object> getParameterContainers(TreeObject input) {
		final List<Object> containers = new ArrayList<Object>();
		for (TreeObject child : input.getChildren()) {
			if (child.getType() == ObjectType.SCRIPT_PARAMETER_CONTAINER)
				containers.add(child);
		}
		return containers;
	}

	/**
	 * @return the shown CLUs of the project, by name
	 */
	protected List<TreeObject> getClus() {
		final List<TreeObject> clus = new ArrayList<TreeObject>();
		final TreeObject objectsRoot = TreeModel.getInstance().getObjectsRootTree();
		if (objectsRoot != null) {
			for (TreeObject child : getShownChildren(objectsRoot)) {
				if (child.getType() == ObjectType.CLU)
					clus.add(child);
			}
		}
		Collections.sort(clus, SortComparators.TREE_OBJECTS);
		return clus;
	}

	/**
	 * @return the shown objects of the given types directly under every CLU, by name
	 */
	protected List<TreeObject> getCluChildren(ObjectType... types) {
		final List<TreeObject> objects = new ArrayList<TreeObject>();
		for (TreeObject clu : getClus()) {
			for (TreeObject child : getShownChildren(clu)) {
				for (ObjectType type : types) {
					if (child.getType() == type)
						objects.add(child);
				}
			}
		}
		Collections.sort(objects, SortComparators.TREE_OBJECTS);
		return objects;
	}

	/**
	 * A node grouping the members; its parent is set (the tree's colours read it) but it is not
	 * added to the parent.
	 */
	protected TreeObject createGroup(String name, ObjectType type, TreeObject parent, List<TreeObject> members) {
		final TreeObject group = new TreeObject(TreeModel.FAKE_TREE_OBJECT_ID, name, type);
		group.setParent(parent);
		for (TreeObject member : members) {
			group.addChildNoChangeParent(member);
			groupOfMember.put(member, group);
		}
		return group;
	}
}
