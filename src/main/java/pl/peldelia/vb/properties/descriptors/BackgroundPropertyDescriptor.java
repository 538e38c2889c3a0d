/*
 * Gives the property sheet a dialog cell editor that opens the background wizard on settings built
 * from the current value, and yields a new background property only when the wizard ends with OK.
 */
package pl.peldelia.vb.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import pl.peldelia.vb.properties.background.BackgroundSettings;
import pl.peldelia.vb.properties.model.BackgroundProperty;
import pl.peldelia.vb.properties.wizard.BackgroundWizard;

/**
 * Background property (value {@link BackgroundProperty}) edited in the {@link BackgroundWizard}.
 */
public class BackgroundPropertyDescriptor extends PropertyDescriptor {

	public BackgroundPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new DialogCellEditor(parent) {
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				// A null value or one that is not a colour starts the wizard as transparent.
				BackgroundSettings settings = new BackgroundSettings((BackgroundProperty) getValue());
				WizardDialog dialog = new WizardDialog(cellEditorWindow.getShell(), new BackgroundWizard(settings));
				// Returning null tells the DialogCellEditor to keep the current value, so a
				// cancelled wizard changes nothing.
				if (dialog.open() != Window.OK) {
					return null;
				}
				// The settings given to the wizard are read back here as a new property.
				return settings.toProperty();
			}
		};
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}
}
