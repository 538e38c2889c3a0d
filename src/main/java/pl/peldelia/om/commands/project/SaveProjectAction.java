/*
 * Delegates to ProjectCommands.save, which saves the editors, writes the tree and properties and
 * repacks the project file. The boolean result is not used here.
 */
package pl.peldelia.om.commands.project;

import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;

/**
 * File &gt; Save project.
 */
public class SaveProjectAction extends ActionCommand {
	private final IWorkbenchWindow window;

	public SaveProjectAction(IWorkbenchWindow window) {
		this.window = window;
		setId("pl.peldelia.om.saveProject");
		setText(Messages.menu_file_lblSaveProject);
	}

	@Override
	public void run() {
		ProjectCommands.save(window);
	}
}
