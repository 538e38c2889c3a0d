/*
 * Forwards a widget selection to the trash view's opening of its selected items; default selection
 * is ignored.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class OpenTrashListener implements SelectionListener {

	final TrashView trashView;

	OpenTrashListener(TrashView trashView) {
		this.trashView = trashView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		trashView.openSelection();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
