package pl.peldelia.om.dialogs;

import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Operator list listener of the CommandParameterDialog: once an operator is chosen for the feature
 * or method selected in the tree, the editor of the compared value is built (once per selected
 * target, so a value already typed stays when another operator is chosen).
 */
class ListSelectionHandler extends SelectionAdapter {

	private final CommandParameterDialog dialog;

	ListSelectionHandler(CommandParameterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (dialog.lastSelected == null || dialog.selectedTarget == dialog.lastSelected) {
			return;
		}
		dialog.updateValueEditor((ITreeSelection) dialog.treeViewer.getSelection());
		dialog.selectedTarget = dialog.lastSelected;
		dialog.contentComposite.layout();
	}
}
