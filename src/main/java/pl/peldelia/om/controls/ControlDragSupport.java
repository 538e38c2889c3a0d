package pl.peldelia.om.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Makes a drag in a tree start from the item under the pointer: when the drag begins on an item
 * that is not selected, that item becomes the selection, so the drag source of the tree (if any)
 * carries what the user grabbed. Adds no drag source of its own (a control takes only one).
 */
public class ControlDragSupport implements Listener {

	private final Control control;

	public ControlDragSupport(Control control) {
		this.control = control;
		control.addListener(SWT.DragDetect, this);
	}

	@Override
	public void handleEvent(Event event) {
		if (!(control instanceof Tree))
			return;
		final Tree tree = (Tree) control;
		final TreeItem item = tree.getItem(new Point(event.x, event.y));
		if (item == null)
			return;
		for (TreeItem selected : tree.getSelection()) {
			if (selected == item)
				return;
		}
		tree.setSelection(item);
		// The viewer learns of the new selection like of a click.
		final Event selection = new Event();
		selection.item = item;
		tree.notifyListeners(SWT.Selection, selection);
	}
}
