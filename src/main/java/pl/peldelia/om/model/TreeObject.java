/*
 * Represents one node of the object tree: a name, an ObjectType and an id, with a parent link, an
 * ordered child list and an attached domain object. Nodes marked as links point at another node's
 * id and domain object but keep their own removed flag. Removal state is never stored for ordinary
 * nodes: it is read from and written to the attached object, and the trash helpers combine this
 * node, its ancestors and its descendants. Creating a node with an id other than -1 marks the
 * shared TreeModel as unsaved.
 */
package pl.peldelia.om.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;

public class TreeObject implements Comparable<TreeObject> {

	private String name;
	private TreeObject parent;
	/**
	 * Null after the no-argument constructor, so the child methods need a node built with the
	 * three-argument constructor.
	 */
	private List<TreeObject> children;
	private ObjectType type;
	private Integer id;
	private ISpecificTreeObject specificObject;
	private boolean selected;
	private boolean link;
	/**
	 * Removed state held by a link itself, so removing a link does not remove the object it points
	 * at.
	 */
	private boolean removedLink = false;
	private boolean isDirty;

	public TreeObject() {
	}

	public TreeObject(Integer id, String name, ObjectType type) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.children = new ArrayList<TreeObject>();
		this.link = false;
		this.isDirty = false;
		// id must not be null here because comparing it with -1 unboxes it; -1 creates the node
		// without marking the tree unsaved.
		if (-1 != id) {
			TreeModel.getInstance().setTreeSaved(false);
		}
	}

	public boolean isLink() {
		return link;
	}

	public void setLink(boolean link) {
		this.link = link;
	}

	public void setNewParentForLink(TreeObject newParent) {

		// Only a link can be retargeted, and only onto a non-link node, so a link never ends up
		// pointing at another link.
		if (!isLink())
			return;

		if (newParent.isLink())
			return;

		this.id = newParent.getId();
		this.setSpecificObject(newParent.getSpecificObject());
	}

	public ISpecificTreeObject getSpecificObject() {
		return specificObject;
	}

	public void setSpecificObject(ISpecificTreeObject specificObject) {
		this.specificObject = specificObject;
	}

	public ObjectType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getActualName() {
		// For input, output and unknown I/O nodes the attached object supplies the name, so it
		// must be set for those types.
		if ((type == ObjectType.INPUT) || (type == ObjectType.OUTPUT) || (type == ObjectType.UNKNOWN_IO)) {
			return getSpecificObject().getName();
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public Integer getId() {
		return id;
	}

	public void addChild(TreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	/**
	 * Adds the child without changing its parent, so the child's getParent keeps pointing at its
	 * previous owner.
	 */
	public void addChildNoChangeParent(TreeObject child) {
		children.add(child);
	}

	public void addChildAtStartNoChangeParent(final TreeObject child) {
		children.add(0, child);
	}

	public void removeChild(TreeObject child) {
		// List.remove matches with equals, so it removes the first child equal by name, attached
		// object and link flag, which need not be this same instance.
		children.remove(child);
		child.setParent(null);
	}

	public List<TreeObject> getChildren() {
		return children;
	}

	public void addChildren(List<TreeObject> chld) {
		if (chld == null) {
			return;
		}
		for (TreeObject child : chld) {
			children.add(child);
			child.setParent(this);
		}
	}

	public boolean hasChildren() {
		return children.size() > 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// Uses the same fields as equals but leaves out the parent; equals only adds a further
		// condition, so equal nodes still hash alike.
		result = prime * result + ((specificObject == null) ? 0 : specificObject.hashCode());
		result = prime * result + (link ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TreeObject other = (TreeObject) obj;

		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;

		if (specificObject == null) {
			if (other.specificObject != null)
				return false;
		} else if (!specificObject.equals(other.specificObject))
			return false;

		if (link != other.link)
			return false;

		// Two links are told apart by their parents as well, but only when both parents are set.
		if (link && other.link) {
			if (parent != null && other.parent != null && !parent.equals(other.parent))
				return false;
		}
		return true;
	}

	public TreeObject getParent() {
		return parent;
	}

	public void setParent(TreeObject parent) {
		this.parent = parent;
	}

	public boolean hasChild(String str) {
		for (TreeObject child : children) {
			if (child.getName().equals(str))
				return true;
		}
		return false;
	}

	public TreeObject getFirstChildWithType(ObjectType type) {
		for (TreeObject treeObject : children) {
			if (treeObject.getType() == type)
				return treeObject;
		}
		return null;
	}

	public List<TreeObject> getChildsWithType(ObjectType type) {
		List<TreeObject> list = new LinkedList<TreeObject>();
		for (TreeObject child : children) {
			if (child.getType() == type)
				list.add(child);
		}
		return list;
	}

	public List<TreeObject> getAllChildsWithType(ObjectType type) {
		List<TreeObject> list = new LinkedList<TreeObject>();
		for (TreeObject child : children) {
			if (child.getType() == type)
				list.add(child);
			list.addAll(child.getAllChildsWithType(type));
		}
		return list;
	}

	/**
	 * A leaf reports its own dirty flag, while an inner node's own flag is not read. Each child
	 * whose subtree is clean has its flag cleared, and the scan stops at the first dirty subtree;
	 * with children A clean, B dirty and C, only A is cleared and C keeps its flag.
	 */
	public static boolean isObjectWithDirtyChilds(TreeObject object) {
		if (object.getChildren().isEmpty()) {
			if (object.isDirty()) {
				return true;
			} else {
				return false;
			}
		}
		for (TreeObject child : object.getChildren()) {
			if (isObjectWithDirtyChilds(child)) {
				return true;
			}
			child.setDirty(false);
		}
		return false;
	}

	/**
	 * True when this node or any descendant is removed, found by a depth-first search that stops
	 * at the first hit.
	 */
	private boolean isObjectOrChildsRemoved() {
		if (isRemoved())
			return true;
		if (getChildren().isEmpty()) {
			return isRemoved();
		}
		for (TreeObject child : getChildren()) {
			if (child.isObjectOrChildsRemoved()) {
				return true;
			}
		}
		return false;
	}

	public boolean isObjectOrParentRemoved() {
		if (isRemoved())
			return true;
		if (getParent() != null) {
			if (getParent().isObjectOrParentRemoved())
				return true;
		}
		return false;
	}

	public boolean shouldObjectShowInTrash() {
		// A node goes to the trash when it, any ancestor or any descendant is removed.
		return isObjectOrParentOrChildRemoved();
	}

	private boolean isObjectOrParentOrChildRemoved() {
		if (isObjectOrParentRemoved())
			return true;
		if (isObjectOrChildsRemoved())
			return true;
		return false;
	}

	public void markChildsAsNotRemoved(boolean isChild) {
		// Passing false clears the removed state of all descendants but leaves this node as it is.
		if (isChild)
			this.setRemoved(false);
		for (TreeObject child : getChildren()) {
			child.markChildsAsNotRemoved(true);
		}
	}

	public TreeObject getChildWithName(String name) {
		for (TreeObject child : children) {
			if (child.getName().equals(name))
				return child;
		}
		return null;
	}

	public TreeObject getChildWithIName(String name) {
		for (TreeObject child : children) {
			// Compares names after lowercasing both, so the lookup ignores case; a null name
			// throws.
			if (child.getName().toLowerCase().equals(name.toLowerCase()))
				return child;
		}
		return null;
	}

	public TreeObject getChildWithStartsName(String name) {
		for (TreeObject child : children) {
			if (child.getName().startsWith(name)) {
				return child;
			}
		}
		return null;
	}

	public void removeAllChildrenWithType(ObjectType type) {
		// Removes through the iterator so the list can shrink while it is being walked, and
		// detaches each removed child from this parent.
		Iterator<TreeObject> iterator = children.iterator();
		while (iterator.hasNext()) {
			TreeObject child = iterator.next();
			if (child.getType() == type) {
				child.setParent(null);
				iterator.remove();
			}
		}
	}

	public boolean hasRecursiveChild(TreeObject target) {
		// Walks up from target through its parents, so this returns true when target is this node
		// itself or any node below it.
		TreeObject parent = target;
		while (parent != null) {
			if (parent == this)
				return true;
			parent = parent.getParent();
		}
		return false;
	}

	public TreeObject getParentWithObjectType(ObjectType type) {
		// Starts at the parent, so this node's own type is never matched.
		TreeObject parent = this.getParent();
		while (parent != null) {
			if (parent.getType() == type) {
				return parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public TreeObject getChildWithSpecificObject(ISpecificTreeObject specObject) {
		for (TreeObject child : children) {
			if (child.getSpecificObject() != null && child.getSpecificObject().equals(specObject)) {
				return child;
			}
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isRemoved() {
		// A link marked removed counts as removed on its own; otherwise the attached object
		// decides, and a node with none is never removed.
		if (link && removedLink)
			return true;
		if (specificObject == null) {
			return false;
		}
		return specificObject.isRemoved();
	}

	public void setRemoved(boolean isRemoved) {
		if (link) {
			removedLink = isRemoved;
			if (specificObject == null)
				return;
			// Restoring a link also restores the object it points at, while removing a link only
			// sets the link's own flag.
			if (!isRemoved) {
				specificObject.setRemoved(false);
			}
		} else {
			if (specificObject == null)
				return;
			specificObject.setRemoved(isRemoved);
		}
	}

	@Override
	public int compareTo(TreeObject o) {
		if (this == o)
			return 0;
		// Orders by name only, so name must not be null.
		return name.compareTo(o.getName());
	}

}
