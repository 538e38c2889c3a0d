/*
 * Drag source for the navigation tree. A drag may start only when the selection has a first
 * element and passes the view's drop validation, and the text dragged is the selected objects' ids
 * joined by commas.
 */
package pl.peldelia.om.views;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;

import pl.peldelia.om.model.TreeObject;

class NavigationDragListener implements DragSourceListener {

	final NavigationView navigationView;

	NavigationDragListener(NavigationView navigationView) {
		this.navigationView = navigationView;
	}

	@Override
	public void dragStart(DragSourceEvent kl) {
		IStructuredSelection selection = navigationView.getStructuredSelection();
		TreeObject selectedObj = (TreeObject) selection.getFirstElement();
		if (selectedObj == null) {
			kl.doit = false;
		} else {
			kl.doit = navigationView.validateDrop(selection.toList());
		}
	}

	@Override
	public void dragSetData(DragSourceEvent kl) {
		IStructuredSelection selection = navigationView.getStructuredSelection();
		if (TextTransfer.getInstance().isSupportedType(kl.dataType)) {
			if (selection.isEmpty()) {
				return;
			}

			String collect = "";
			for (TreeObject obj : (List<TreeObject>) selection.toList()) {
				collect += "," + obj.getId();
			}
			// Every id was given a leading comma, so the first character is dropped; ids 4 and 7
			// build ",4,7" and send "4,7".
			kl.data = collect.substring(1);
		}
	}

	@Override
	public void dragFinished(DragSourceEvent kl) {
	}
}
