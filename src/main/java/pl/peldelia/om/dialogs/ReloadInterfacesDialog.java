package pl.peldelia.om.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;

/**
 * Shows the differences between the project and the reloaded interface library and asks whether
 * to apply them; {@link #isConfirmed()} tells the answer once the dialog is closed.
 */
public class ReloadInterfacesDialog extends Dialog {

	private String description = "";
	private boolean confirmed;

	public ReloadInterfacesDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * @param description the list of differences, one entry a line
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.menu_tools_lblReloadInterfaces);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		final Text text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(description);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		data.heightHint = convertHeightInCharsToPixels(20);
		text.setLayoutData(data);
		return composite;
	}

	@Override
	protected void okPressed() {
		confirmed = true;
		super.okPressed();
	}
}
