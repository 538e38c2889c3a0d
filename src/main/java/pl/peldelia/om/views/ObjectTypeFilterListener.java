/*
 * Filters the navigation view to one object type, fixed when the listener is built, each time its
 * widget is selected.
 */
package pl.peldelia.om.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import pl.peldelia.om.model.types.ObjectType;

class ObjectTypeFilterListener extends SelectionAdapter {

	final NavigationView navigationView;
	private final ObjectType objectType;

	ObjectTypeFilterListener(NavigationView navigationView, ObjectType objtp) {
		this.navigationView = navigationView;
		this.objectType = objtp;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		navigationView.setObjectType(objectType);
	}
}
