package pl.peldelia.om.dialogs;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * Asks for the name and the resolution (width x height) of the copy of an interface. The name must
 * be free; a changed resolution is named after its size, an unchanged one keeps the interface's
 * resolution name.
 */
public class CloneInterfaceDialog extends Dialog {

	private static final int MAX_SIZE = 4096;

	private final DiagramContainer diagramContainer;
	private final String originalName;
	private Text nameText;
	private Spinner widthSpinner;
	private Spinner heightSpinner;
	private String interfaceName;
	private Dimension resolution;

	public CloneInterfaceDialog(Shell parentShell, DiagramContainer diagramContainer, String name) {
		super(parentShell);
		this.diagramContainer = diagramContainer;
		this.originalName = name;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.message_clone_interface);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(3, false));
		new Label(composite, SWT.NONE).setText(Messages.message_clone_interface_window_name);
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		int i = 1;
		while (VisualBuilderUtils.getVisualBuilderInterfaceByNameIgnoreCase(originalName + "_" + i) != null)
			i++;
		nameText.setText(originalName + "_" + i);
		new Label(composite, SWT.NONE).setText(Messages.message_clone_interface_window_resolution);
		widthSpinner = spinner(composite, diagramContainer.getResolution().width);
		heightSpinner = spinner(composite, diagramContainer.getResolution().height);
		return composite;
	}

	private static Spinner spinner(Composite parent, int value) {
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setValues(value, 1, MAX_SIZE, 0, 1, 10);
		return spinner;
	}

	@Override
	protected void okPressed() {
		String name = nameText.getText().trim();
		String error = null;
		if (name.isEmpty()) {
			error = Messages.message_common_lblNoNameInterface;
		} else if (!NameValidator.isIdentifier(name)) {
			error = Messages.common_lblDisallowedCharInName;
		} else if (VisualBuilderUtils.getVisualBuilderInterfaceByNameIgnoreCase(name) != null) {
			error = Messages.common_lblErrorExistingNameObject;
		}
		if (error != null) {
			MessageDialogs.showError(getShell(), Messages.message_clone_interface, error);
			return;
		}
		interfaceName = name;
		resolution = new Dimension(widthSpinner.getSelection(), heightSpinner.getSelection());
		super.okPressed();
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public Dimension getResolution() {
		return resolution;
	}

	public String getResolutionName() {
		if (resolution == null)
			return null;
		if (resolution.equals(diagramContainer.getResolution()))
			return diagramContainer.getResolutionName();
		return resolution.width + "x" + resolution.height;
	}
}
