/*
 * Runs the action that the navigation view holds under a given id whenever the widget is selected;
 * default selection does nothing.
 */
package pl.peldelia.om.views;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ActionSelectionListener implements SelectionListener {

	final NavigationView navigationView;
	private final String actionId;

	ActionSelectionListener(final NavigationView navigationView, String actionId) {
		this.navigationView = navigationView;
		this.actionId = actionId;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The action is looked up on every click rather than cached, and an id with no action is
		// ignored.
		IAction action = navigationView.findAction(actionId);
		if (action != null) {
			action.run();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
