/*
 * Forwards a widget selection to the navigation view's opening of editors for its selection;
 * default selection is ignored.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class OpenSelectionListener implements SelectionListener {

	final NavigationView navigationView;

	OpenSelectionListener(NavigationView navigationView) {
		this.navigationView = navigationView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		navigationView.openEditors();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
