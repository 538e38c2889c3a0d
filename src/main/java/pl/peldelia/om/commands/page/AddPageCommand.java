/*
 * Creates an empty page diagram under a diagram container and opens it. run needs an open project
 * and a selected container, and asks for a name checked against that container's children. It then
 * creates the page, marks the container and the workbench dirty, refreshes the navigation, and
 * selects and opens the page. Each early return leaves the tree unchanged.
 */
package pl.peldelia.om.commands.page;

import java.util.EnumSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.general.OpenViewCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * Adds an empty page, under a name the user gives, to the selected interface (or the interface of
 * the selected page) and opens it.
 */
public class AddPageCommand extends ActionCommand {

	private final IWorkbenchWindow window;

	public AddPageCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.vb.newVisualDiagram");
		setText(Messages.toolbar_lblNewPage);
		setToolTipText(Messages.toolbar_tooltipNewPage);
		setIconPath(IconImages.newDiagramIcon);
		this.window = window;
	}

	@Override
	public void run() {
		IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return;
		// A null here means no suitable container is selected, so the user gets an error and no
		// page is made.
		TreeObject dcObject = WorkbenchUtils.getSelectedObject(ObjectType.DIAGRAM_CONTAINER);
		if (dcObject == null) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errornoselectedobject_lblMessage);
			return;
		}
		// The validator returns an error text or null. An empty name is refused first, then a name
		// the container already has as a child. A null result from the dialog ends the command
		// before anything is created.
		String name = WorkbenchUtils.askForName(Messages.toolbar_lblNewPage, Messages.window_newpage_hdrGivePageName, "",
				text -> text.isEmpty() ? Messages.common_lblNameNotEntered
						: dcObject.hasChild(text) ? Messages.message_pagenameexists_lblMessage : null);
		if (name == null)
			return;
		TreeObject page = VisualBuilderUtils.createVisualBuilderPageDiagram(name, dcObject, null);
		dcObject.setDirty(true);
		WorkbenchUtils.setDirty(true);
		WorkbenchUtils.refreshNavigation(dcObject, EnumSet.of(ObjectType.DIAGRAM_CONTAINER));
		// Selection and opening follow the navigation refresh, so the new page is already present
		// in the tree when it is selected.
		TreeSelectionUtils.select(page, true);
		OpenViewCommand.openView(page, project, window);
	}
}
