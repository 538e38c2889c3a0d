/*
 * Edits a boolean property in a read-only combo of "true" and "false", converting between the
 * Boolean model value and the combo's selection index.
 */
package pl.peldelia.vb.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Boolean property chosen from a "true"/"false" combo; the value is a Boolean.
 */
public class BooleanPropertyDescriptor extends PropertyDescriptor {

	/**
	 * Order matters: the conversions below take index 0 as true and index 1 as false.
	 */
	private static final String[] ITEMS = { Boolean.TRUE.toString(), Boolean.FALSE.toString() };

	public BooleanPropertyDescriptor(Object id, String displayName, String category) {
		super(id, displayName);
		setCategory(category);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new ComboBoxCellEditor(parent, ITEMS, SWT.READ_ONLY) {
			@Override
			protected void doSetValue(Object value) {
				// Anything other than Boolean.TRUE, null included, shows as "false".
				super.doSetValue(Boolean.TRUE.equals(value) ? 0 : 1);
			}

			@Override
			protected Object doGetValue() {
				// Only index 0 reads as true; any other index gives false.
				return Integer.valueOf(0).equals(super.doGetValue());
			}
		};
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}
}
