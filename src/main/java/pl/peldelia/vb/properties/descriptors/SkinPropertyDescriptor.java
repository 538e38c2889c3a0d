package pl.peldelia.vb.properties.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.vb.properties.wizard.SkinChooserWizard;

/**
 * Skin property of a widget (value {@link SkinProperties}) chosen in the {@link SkinChooserWizard}
 * among the skins of the widget's skin type.
 */
public class SkinPropertyDescriptor extends PropertyDescriptor {

	private final String skinKey;

	/**
	 * @param skinKey - the widget's skin type name
	 */
	public SkinPropertyDescriptor(Object id, String displayName, String skinKey) {
		super(id, displayName);
		this.skinKey = skinKey;
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		return new DialogCellEditor(parent) {
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				SkinChooserWizard wizard = new SkinChooserWizard(skinKey, (SkinProperties) getValue());
				if (new WizardDialog(cellEditorWindow.getShell(), wizard).open() != Window.OK) {
					return null;
				}
				try {
					// the wizard returns its page's object: the widget gets a copy of its own
					return wizard.getSkinProperties().copy();
				} catch (CloneNotSupportedException e) {
					return null;
				}
			}
		};
	}
}
