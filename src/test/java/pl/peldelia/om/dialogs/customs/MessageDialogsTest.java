/*
 * Checks MessageDialogs.showMessage: a timer finds the dialog's shell by its title, records its
 * labels and buttons and presses its only button; once showMessage returns, the test checks what
 * was recorded and that the shell is disposed.
 */
package pl.peldelia.om.dialogs.customs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The refusal of Move to container is a plain message: it shows its text without an icon and OK
 * closes it.
 */
class MessageDialogsTest {

	/**
	 * A label with an image is recorded as icon instead of its text; buttons are kept for
	 * pressing, and only composites are searched further.
	 */
	private static void collect(Control control, List<String> seen, List<Button> buttons) {
		if (control instanceof Label) {
			Label label = (Label) control;
			seen.add(label.getImage() != null ? "icon" : label.getText());
		} else if (control instanceof Button) {
			buttons.add((Button) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				collect(child, seen, buttons);
		}
	}

	@Test
	void aPlainMessageShowsWithoutAnIconAndOkClosesIt() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		List<String> seen = new ArrayList<>();
		List<Button> buttons = new ArrayList<>();
		List<Shell> dialogs = new ArrayList<>();
		Runnable pressOk = new Runnable() {
			@Override
			public void run() {
				// SWT timers run only while an event loop dispatches, so this check runs inside
				// the loop showMessage keeps while its dialog is open.
				for (Shell shell : display.getShells())
					if ("Move to container".equals(shell.getText())) {
						dialogs.add(shell);
						collect(shell, seen, buttons);
						buttons.get(0).notifyListeners(SWT.Selection, new Event());
						return;
					}
				// Until the titled shell appears, the runnable schedules itself again every 100
				// ms.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, pressOk);

		MessageDialogs.showMessage(parent, "Move to container", "Timer1 cannot be moved to this container.");

		assertTrue(seen.contains("Timer1 cannot be moved to this container."));
		assertFalse(seen.contains("icon"));
		assertEquals(1, buttons.size());
		assertTrue(dialogs.get(0).isDisposed());
		parent.dispose();
	}
}
