package pl.peldelia.om.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import pl.peldelia.om.model.types.ObjectType;

/**
 * Listener of an object type button of the CommandParameterDialog: shows the object tree of that
 * type.
 */
class ViewerTypeListener extends SelectionAdapter {

	private final CommandParameterDialog dialog;
	private final ObjectType objectType;

	ViewerTypeListener(CommandParameterDialog dialog, ObjectType objectType) {
		this.dialog = dialog;
		this.objectType = objectType;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.showTypeViewer(objectType);
	}
}
