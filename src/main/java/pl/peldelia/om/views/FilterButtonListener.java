/*
 * Handles a click on one button in a filter group. It tags the event with its object type,
 * switches every button in the container to its "inactive" image, gives the clicked button its
 * "active" image, and then passes the event on to the shared filter listener.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import pl.peldelia.om.model.types.ObjectType;

class FilterButtonListener extends SelectionAdapter {

	private final ObjectType objectType;
	private final Composite container;
	private final Button button;
	private final SelectionListener selectionListener;

	FilterButtonListener(ObjectType objtp, Composite container, Button button, SelectionListener navigationViewFilterTypeListener) {
		this.objectType = objtp;
		this.container = container;
		this.button = button;
		this.selectionListener = navigationViewFilterTypeListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		e.data = objectType;
		// Every child of the container must be a Button, or the cast throws.
		for (Control control : container.getChildren()) {
			Image image = (Image) control.getData("inactive");
			((Button) control).setImage(image);
		}

		Image image = (Image) button.getData("active");
		button.setImage(image);
		selectionListener.widgetSelected(e);
	}
}
