package pl.peldelia.om.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.model.CLU;

/**
 * Asks for the name of a new object of a CLU (a script) and, when several CLUs are offered, for
 * the CLU. The values can be read after {@link #open()} returns OK.
 */
public class CluOmlNameDialog extends Dialog {
	private final List<CLU> clus;
	private final String message;
	private Text nameText;
	private Combo cluCombo;
	private String objectName;
	private CLU selectedClu;

	/**
	 * @param message
	 *            the request shown above the name (it also tells why a name was refused)
	 */
	public CluOmlNameDialog(Shell parentShell, List<CLU> clus, String message) {
		super(parentShell);
		this.clus = clus;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.toolbar_lblNewScript);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		final Label label = new Label(composite, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(composite, SWT.NONE).setText(Messages.common_lblName);
		nameText = new Text(composite, SWT.BORDER);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		nameText.setLayoutData(data);
		if (clus.size() > 1) {
			new Label(composite, SWT.NONE).setText("CLU");
			cluCombo = new Combo(composite, SWT.READ_ONLY);
			for (CLU clu : clus)
				cluCombo.add(clu.getName());
			cluCombo.select(0);
			cluCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Without a CLU there is nowhere to put the object.
		getButton(IDialogConstants.OK_ID).setEnabled(!clus.isEmpty());
	}

	@Override
	protected void okPressed() {
		objectName = nameText.getText().trim();
		selectedClu = clus.get(cluCombo != null ? cluCombo.getSelectionIndex() : 0);
		super.okPressed();
	}

	public String getObjectName() {
		return objectName;
	}

	public CLU getSelectedClu() {
		return selectedClu;
	}
}
