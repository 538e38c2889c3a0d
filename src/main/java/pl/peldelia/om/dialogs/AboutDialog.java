package pl.peldelia.om.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import pl.peldelia.Messages;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * The About box: the program's logo, what it is and its version.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.menu_lblAboutProgram);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		final Label logo = new Label(composite, SWT.CENTER);
		logo.setImage(IconImages.getImage(IconImages.omAboutLogo));
		logo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		final Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.window_aboutprogram_hdrOMDescription);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		description.setLayoutData(data);
		new Label(composite, SWT.NONE).setText(Messages.window_aboutprogram_hdrCompilation + " " + WorkbenchUtils.generateVersionExt(null));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
