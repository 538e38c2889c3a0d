package pl.peldelia.om.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Timer task of the CommandParameterDialog: shows the command being built in the dialog's message
 * and runs again while the dialog is open.
 */
class ValidationTimer implements Runnable {

	private final CommandParameterDialog dialog;

	ValidationTimer(CommandParameterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		Shell shell = dialog.getShell();
		if (shell == null || shell.isDisposed()) {
			return;
		}
		dialog.updateMessage();
		shell.getDisplay().timerExec(CommandParameterDialog.TIMER_DELAY_MS, this);
	}
}
