/*
 * Lets the user pick a project with a file dialog that starts in the workspace folder. The choice
 * goes to ProjectCommands.open, which first deals with unsaved changes and then loads the project.
 */
package pl.peldelia.om.commands.project;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.Application;
import pl.peldelia.om.commands.ActionCommand;

/**
 * File &gt; Open project: a project file (*.omp) or the properties.xml of a project folder.
 */
public class OpenProjectAction extends ActionCommand {
	private final IWorkbenchWindow window;

	public OpenProjectAction(IWorkbenchWindow window) {
		this.window = window;
		setId("pl.peldelia.om.openProject");
		setText(Messages.common_lblOpenProject);
		setIconPath("icons/button_open.png");
	}

	@Override
	public void run() {
		final FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		dialog.setText(Messages.common_lblOpenProject);
		dialog.setFilterPath(Application.getWorkspacePath());
		dialog.setFilterExtensions(new String[] { "*." + ProjectFiles.EXTENSION, ProjectFiles.PROPERTIES_FILE });
		final String path = dialog.open();
		if (path == null)
			return;
		final File file = new File(path);
		// Picking properties.xml stands for its folder, so open receives a directory and takes its
		// folder branch. Any other pick is treated as a packed project file and unpacked.
		ProjectCommands.open(window, ProjectFiles.PROPERTIES_FILE.equals(file.getName()) ? file.getParentFile() : file);
	}
}
