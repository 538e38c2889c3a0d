package pl.peldelia.om.providers;

import org.eclipse.jface.viewers.ITreeContentProvider;

import pl.peldelia.om.model.TreeObject;

/**
 * The feature and method tree of the command dialog: the children of the tree objects as they
 * were built (ScriptParameterTrees); the input itself is not shown.
 */
public class ObjectTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	@Override
	public Object[] getChildren(Object element) {
		return ((TreeObject) element).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((TreeObject) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((TreeObject) element).hasChildren();
	}
}
