/*
 * Forwards a widget selection to the trash view's restoring of its selected items; default
 * selection is ignored.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class RestoreTrashListener implements SelectionListener {

	final TrashView trashView;

	RestoreTrashListener(TrashView trashView) {
		this.trashView = trashView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		trashView.restoreSelection();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
