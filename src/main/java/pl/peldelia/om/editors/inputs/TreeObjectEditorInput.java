package pl.peldelia.om.editors.inputs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.IconImages;

/**
 * Editor input of an object of the project tree. Two inputs are equal when they hold the same
 * tree object, so the workbench opens one editor per object.
 */
public class TreeObjectEditorInput implements IEditorInput {
	private final TreeObject treeObject;

	public TreeObjectEditorInput(TreeObject treeObject) {
		this.treeObject = treeObject;
	}

	public TreeObject getTreeObject() {
		return treeObject;
	}

	/** The object lives in the project, not in a file: the input is kept out of the recent list. */
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return IconImages.getPluginImageDescriptor(IconImages.getIconPath(treeObject.getType()));
	}

	@Override
	public String getName() {
		return treeObject.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return treeObject.getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return treeObject == ((TreeObjectEditorInput) obj).treeObject;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(treeObject);
	}
}
