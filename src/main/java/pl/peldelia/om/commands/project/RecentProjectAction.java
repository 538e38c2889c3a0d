/*
 * Menu action bound to one recent-project entry and labelled with its name and path. run opens the
 * entry's path, or drops an entry whose path no longer exists and reports the error.
 */
package pl.peldelia.om.commands.project;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.RecentProject;
import pl.peldelia.om.model.service.RecentProjectsManager;

/**
 * An entry of File &gt; Last projects: opens that project; one that is gone leaves the list.
 */
public class RecentProjectAction extends Action {
	private final IWorkbenchWindow window;
	private final RecentProject project;

	public RecentProjectAction(IWorkbenchWindow window, RecentProject project) {
		super(project.getName() + "  [" + project.getPath() + "]");
		this.window = window;
		this.project = project;
	}

	@Override
	public void run() {
		final File file = new File(project.getPath());
		if (!file.exists()) {
			// A missing path removes the entry by its name before the error is shown. An existing
			// path, whether file or folder, goes to ProjectCommands.open, which decides between
			// unpacking and opening in place.
			RecentProjectsManager.getInstance().removeProjectFromListByName(project.getName());
			MessageDialogs.showError(window.getShell(), Messages.message_erroropeningproject_lblTitle,
					Messages.message_erroropeningproject_lblMessage + file.getPath());
			return;
		}
		ProjectCommands.open(window, file);
	}
}
