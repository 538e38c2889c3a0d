/*
 * Maps key releases in the trash tree to trash view actions: Delete or Ctrl with key code 100
 * deletes permanently, Ctrl+Alt+r restores, and Ctrl+Alt with key code 111 opens.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TrashKeyListener extends KeyAdapter {

	final TrashView trashView;

	TrashKeyListener(TrashView trashView) {
		this.trashView = trashView;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// kasowanie elementu
		if (e.keyCode == SWT.DEL) {
			trashView.deleteSelection();
		}

		// przywracanie elementu
		if ((e.stateMask & SWT.CTRL) != 0 && (e.stateMask & SWT.ALT) != 0	&& e.keyCode == 'r') {
			trashView.restoreSelection();
		}

		// kasowanie elementu
		if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 100) {
			trashView.deleteSelection();
		}

		// otwieranie elementu
		if ((e.stateMask & SWT.CTRL) != 0 && (e.stateMask & SWT.ALT) != 0 && e.keyCode == 111) {
			trashView.openSelection();
		}
	}
}
