/*
 * Forwards a widget selection to the navigation view's removal of its current selection; default
 * selection is ignored.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DeleteSelectionListener implements SelectionListener {

	final NavigationView navigationView;

	DeleteSelectionListener(NavigationView navigationView) {
		this.navigationView = navigationView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		navigationView.runRemove();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
