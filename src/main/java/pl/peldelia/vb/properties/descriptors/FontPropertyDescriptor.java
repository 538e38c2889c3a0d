/*
 * Edits a FontProperties value in the SWT font dialog, which returns both a font and a colour. The
 * dialog opens on the current font and colour when there is a value, and its result is put into a
 * new FontProperties.
 */
package pl.peldelia.vb.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import pl.peldelia.vb.properties.model.FontProperties;

/**
 * Font property (value {@link FontProperties}) edited in the font dialog, colour included.
 */
public class FontPropertyDescriptor extends PropertyDescriptor {

	public FontPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new DialogCellEditor(parent) {
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				FontProperties current = (FontProperties) getValue();
				FontDialog dialog = new FontDialog(cellEditorWindow.getShell());
				if (current != null) {
					dialog.setFontList(new FontData[] { current.getFontData() });
					dialog.setRGB(current.getRgb());
				}
				// A null result means the dialog was cancelled, and returning null from
				// openDialogBox leaves the cell's value unchanged.
				FontData fontData = dialog.open();
				if (fontData == null) {
					return null;
				}
				// a new object, so that the change reaches the model as a new value
				FontProperties result = new FontProperties();
				result.setFontData(fontData);
				// When the dialog reports no colour, the previous colour is kept; with no previous
				// value this code sets no colour.
				if (dialog.getRGB() != null) {
					result.setRgb(dialog.getRGB());
				} else if (current != null) {
					result.setRgb(current.getRgb());
				}
				return result;
			}
		};
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}
}
