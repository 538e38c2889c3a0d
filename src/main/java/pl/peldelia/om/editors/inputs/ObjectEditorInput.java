package pl.peldelia.om.editors.inputs;

import pl.peldelia.om.model.TreeObject;

/**
 * Input of the editors built on BaseGraphicalEditor.
 */
public class ObjectEditorInput extends TreeObjectEditorInput {

	public ObjectEditorInput(TreeObject treeObject) {
		super(treeObject);
	}

	/**
	 * Same as {@link #getTreeObject()}.
	 */
	public TreeObject getInputObject() {
		return getTreeObject();
	}
}
