package pl.peldelia.om.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.IpValidator;

/**
 * Asks for the name and the IP address of a CLU added by hand; both must be free in the project.
 */
public class NewCluDialog extends Dialog {

	private Text nameText;
	private Text ipText;
	private String cluName;
	private String ipAddress;

	public NewCluDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.window_newclu_lblTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		nameText = field(composite, Messages.common_lblCLUname);
		ipText = field(composite, Messages.common_lblIPAddress);
		return composite;
	}

	private static Text field(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		text.setLayoutData(data);
		return text;
	}

	@Override
	protected void okPressed() {
		String name = nameText.getText().trim();
		String ip = ipText.getText().trim();
		String error = null;
		if (name.isEmpty()) {
			error = Messages.common_lblNameNotEntered;
		} else if (!NameValidator.isIdentifier(name)) {
			error = Messages.common_lblDisallowedCharInName;
		} else if (TreeModel.getInstance().getObjectByName(name) != null) {
			error = Messages.message_erroraddingclu_lblCLUNameExists;
		} else if (!IpValidator.isValidIp(ip)) {
			error = Messages.common_lblInvalidIPFormat;
		} else if (ObjectManagerModel.getInstance().getCluByIp(ip) != null) {
			error = Messages.message_createcluerror_lblAddressExists;
		}
		if (error != null) {
			MessageDialogs.showError(getShell(), Messages.message_createcluerror_lblTitle, error);
			return;
		}
		cluName = name;
		ipAddress = ip;
		super.okPressed();
	}

	public String getCluName() {
		return cluName;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
