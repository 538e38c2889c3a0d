package pl.peldelia.vb.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import pl.peldelia.om.model.OMLCommand;

/**
 * Text property with a category and an optional validator. Values that are no strings (numbers,
 * OML commands) are edited as their text; an OML command comes back as a command, anything else
 * as the entered text.
 */
public class TextPropertyDescriptor2 extends TextPropertyDescriptor {

	public TextPropertyDescriptor2(Object id, String displayName, String category, ICellEditorValidator validator) {
		super(id, displayName);
		setCategory(category);
		if (validator != null) {
			setValidator(validator);
		}
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new ValueTextCellEditor(parent);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}

	/**
	 * Text cell editor that remembers whether it was given an OML command.
	 */
	private static class ValueTextCellEditor extends TextCellEditor {

		private boolean command;

		ValueTextCellEditor(Composite parent) {
			super(parent);
		}

		@Override
		protected void doSetValue(Object value) {
			command = value instanceof OMLCommand;
			super.doSetValue(value == null ? "" : value.toString());
		}

		@Override
		protected Object doGetValue() {
			String text = (String) super.doGetValue();
			return command ? new OMLCommand(text) : text;
		}
	}
}
