/*
 * Forwards a widget selection to the trash view's permanent deletion of its selected items;
 * default selection is ignored.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DeleteTrashListener implements SelectionListener {

	final TrashView trashView;

	DeleteTrashListener(TrashView trashView) {
		this.trashView = trashView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		trashView.deleteSelection();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
