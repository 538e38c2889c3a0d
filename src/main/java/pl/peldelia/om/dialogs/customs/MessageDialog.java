package pl.peldelia.om.dialogs.customs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A message with up to two buttons; an empty label leaves its button out. {@link #open()} returns
 * 0 for the first button and 1 for the second. It is built on job threads and opened in
 * Display.syncExec, so the constructor only keeps its arguments.
 */
public class MessageDialog extends Dialog {
	/** How long an auto-closing dialog stays open, in milliseconds. */
	private static final int AUTO_CLOSE_DELAY = 5000;

	private final String title;
	private final String message;
	private final String[] buttonLabels;
	private boolean autoClose;

	public MessageDialog(Shell parentShell, String title, String message, String firstButton, String secondButton) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.buttonLabels = new String[] { firstButton, secondButton };
	}

	/**
	 * With true the dialog closes itself after a few seconds; open() then returns -1.
	 */
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		final Label label = new Label(composite, SWT.WRAP);
		label.setText(message);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		boolean first = true;
		for (int id = 0; id < buttonLabels.length; id++) {
			if (buttonLabels[id] != null && !buttonLabels[id].isEmpty()) {
				createButton(parent, id, buttonLabels[id], first);
				first = false;
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}

	@Override
	public void create() {
		super.create();
		if (autoClose) {
			getShell().getDisplay().timerExec(AUTO_CLOSE_DELAY, () -> {
				if (getShell() != null && !getShell().isDisposed()) {
					setReturnCode(SWT.DEFAULT);
					close();
				}
			});
		}
	}
}
