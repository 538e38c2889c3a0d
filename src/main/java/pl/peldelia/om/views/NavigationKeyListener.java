/*
 * Maps key releases in the navigation tree to removal (Delete, or Ctrl with key code 100) and to
 * opening editors (Ctrl+Alt with key code 111).
 */
package pl.peldelia.om.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class NavigationKeyListener extends KeyAdapter {

	final NavigationView navigationView;

	NavigationKeyListener(NavigationView navigationView) {
		this.navigationView = navigationView;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// kasowanie elementu
		if (e.keyCode == SWT.DEL) {
			navigationView.runRemove();
		}

		// kasowanie elementu
		if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 100) {
			navigationView.runRemove();
		}

		// otwieranie elementu
		if ((e.stateMask & SWT.CTRL) != 0 && (e.stateMask & SWT.ALT) != 0 && e.keyCode == 111) {
			navigationView.openEditors();
		}
	}
}
