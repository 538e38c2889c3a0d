package pl.peldelia.vb.editors.inputs;

import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.TreeObject;

/**
 * Input of the visual page editor: {@link #getTreeObject()} is the page (a DIAGRAM node).
 */
public class VisualEditorInput extends TreeObjectEditorInput {

	public VisualEditorInput(TreeObject page) {
		super(page);
	}
}
