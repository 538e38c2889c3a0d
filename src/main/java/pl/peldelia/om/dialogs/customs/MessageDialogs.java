package pl.peldelia.om.dialogs.customs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Message boxes. They may be asked for from any thread: the box is shown on the display thread,
 * which the caller waits for.
 */
public class MessageDialogs {

	public static void showError(Shell shell, String title, String message) {
		open(org.eclipse.jface.dialogs.MessageDialog.ERROR, shell, title, message);
	}

	/**
	 * {@link #showError(Shell, String, String)} over the main window.
	 */
	public static void showError(String title, String message) {
		showError(getWindowShell(), title, message);
	}

	public static void showWarning(Shell shell, String title, String message) {
		open(org.eclipse.jface.dialogs.MessageDialog.WARNING, shell, title, message);
	}

	public static void showInformation(Shell shell, String title, String message) {
		open(org.eclipse.jface.dialogs.MessageDialog.INFORMATION, shell, title, message);
	}

	/**
	 * A plain message, without an icon.
	 */
	public static void showMessage(Shell shell, String title, String message) {
		open(org.eclipse.jface.dialogs.MessageDialog.NONE, shell, title, message);
	}

	/**
	 * {@link #showMessage(Shell, String, String)} over the main window.
	 */
	public static void showMessage(String title, String message) {
		showMessage(getWindowShell(), title, message);
	}

	private static Shell getWindowShell() {
		final IWorkbenchWindow window = WorkbenchUtils.getWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	private static void open(final int kind, final Shell shell, final String title, final String message) {
		if (Display.getCurrent() != null) {
			show(kind, shell, title, message);
		} else {
			Display.getDefault().syncExec(() -> show(kind, shell, title, message));
		}
	}

	// MessageDialog.open(kind, ...) refuses NONE; the dialog itself takes any kind with an OK button
	private static void show(int kind, Shell shell, String title, String message) {
		new org.eclipse.jface.dialogs.MessageDialog(shell, title, null, message, kind, 0, IDialogConstants.OK_LABEL).open();
	}
}
