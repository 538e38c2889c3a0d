/*
 * Runs the project wizard in save-as mode on the open project, then switches to the project it
 * produces. The database held before the wizard is closed if the wizard replaced it, the editors
 * are closed, and the new project is saved and shown. Nothing happens without an open project or
 * when saving the open editors is refused.
 */
package pl.peldelia.om.commands.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.customs.CommandDialogMode;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.ui.dialogs.ButtonBarDialog;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.wizards.project.NewProjectWizard;

/**
 * File &gt; Save project as: the open project is copied under a new name (the wizard in save-as
 * mode), which becomes the open project and is saved.
 */
public class SaveProjectAsAction extends ActionCommand {
	private final IWorkbenchWindow window;

	public SaveProjectAsAction(IWorkbenchWindow window) {
		this.window = window;
		setId("pl.peldelia.om.saveProjectAs");
		setText(Messages.menu_file_lblSaveProjectAs);
	}

	@Override
	public void run() {
		final IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null || !window.getActivePage().saveAllEditors(false))
			return;
		// The database is captured before the wizard runs because the wizard may put a different
		// one into the model. replaced compares the two and closes only the old one, and only when
		// they differ.
		final DatabaseWrapper database = TreeModel.getInstance().getMeasurementDatabase();
		final NewProjectWizard wizard = new NewProjectWizard(true, project);
		wizard.init(window.getWorkbench(), StructuredSelection.EMPTY);
		if (NewProjectAction.open(new ButtonBarDialog(window.getShell(), wizard, CommandDialogMode.COMMAND_CREATE),
				Messages.common_lblSave) != Window.OK)
			return;
		NewProjectAction.replaced(database);
		window.getActivePage().closeAllEditors(false);
		ProjectCommands.save(window);
		ProjectCommands.show(window, TreeModel.getInstance().getProject());
	}
}
