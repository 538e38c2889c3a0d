package pl.peldelia.vb.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import pl.peldelia.om.dialogs.CommandParameterDialog;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.TreeObject;

/**
 * Event property of a widget (value {@link OMLCommand}): its command is built in the
 * {@link CommandParameterDialog} from the command text.
 */
public class EventPropertyDescriptor extends PropertyDescriptor {

	private final TreeObject owner;

	/**
	 * @param owner - the page the widget is on
	 */
	public EventPropertyDescriptor(Object id, String displayName, String category, TreeObject owner) {
		super(id, displayName);
		setCategory(category);
		this.owner = owner;
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		return new DialogCellEditor(parent) {
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				String text = getValue() != null ? getValue().toString() : "";
				CommandParameterDialog dialog = new CommandParameterDialog(cellEditorWindow.getShell(), text, false, false, owner);
				if (dialog.open() != Window.OK || dialog.getCommandText().equals(text)) {
					return null;
				}
				return new OMLCommand(dialog.getCommandText());
			}
		};
	}
}
