/*
 * Moves the navigation view's selected objects into one target container. Each object is first
 * checked against the paste rules, then the whole list is validated as a drop and handed to a
 * DropLinkObjectsCommand.
 */
package pl.peldelia.om.views;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.general.DropLinkObjectsCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

class MoveToContainerListener extends SelectionAdapter {

	final NavigationView navigationView;
	private final TreeObject targetObject;

	MoveToContainerListener(NavigationView navigationView, TreeObject object) {
		this.navigationView = navigationView;
		targetObject = object;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final List list = navigationView.getStructuredSelection().toList();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			TreeObject object = (TreeObject) iterator.next();
			// The first object that cannot go into the target shows an error naming it and cancels
			// the move for the whole selection, so nothing is moved partway.
			if (!TreeObjectRules.canPasteInto(object, targetObject)) {
				MessageDialogs.showMessage(
						navigationView.getSite().getShell(),
						Messages.message_move_to_container_error_title,
						String.format(Messages.message_move_to_container_error_title_message, object.getName()));
				return;
			}
		}
		if (navigationView.validateDrop(list)) {
			new DropLinkObjectsCommand(WorkbenchUtils.getWorkbenchWindow(), list, targetObject, navigationView)
					.run();
		}
	}
}
