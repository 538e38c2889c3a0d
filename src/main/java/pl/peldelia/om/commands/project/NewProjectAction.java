package pl.peldelia.om.commands.project;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.customs.CommandDialogMode;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.ui.dialogs.ButtonBarDialog;
import pl.peldelia.om.wizards.project.NewProjectWizard;

/**
 * File &gt; New project: the new project wizard; the project it makes is saved into its project
 * file and shown.
 */
public class NewProjectAction extends ActionCommand {
	private final IWorkbenchWindow window;

	public NewProjectAction(IWorkbenchWindow window) {
		this.window = window;
		setId("pl.peldelia.om.newProject");
		setText(Messages.common_lblNewProject);
		setToolTipText(Messages.common_lblNewProjectCreator);
		setIconPath("icons/button_new.png");
	}

	@Override
	public void run() {
		if (!ProjectCommands.askToSave(window))
			return;
		final DatabaseWrapper database = TreeModel.getInstance().getMeasurementDatabase();
		final NewProjectWizard wizard = new NewProjectWizard(false, null);
		wizard.init(window.getWorkbench(), StructuredSelection.EMPTY);
		if (open(new ButtonBarDialog(window.getShell(), wizard, CommandDialogMode.COMMAND_CREATE), IDialogConstants.FINISH_LABEL) != Window.OK)
			return;
		replaced(database);
		window.getActivePage().closeAllEditors(false);
		if (wizard.isTreeCreated())
			ProjectCommands.save(window);
		ProjectCommands.show(window, TreeModel.getInstance().getProject());
	}

	/**
	 * Opens the project wizard's dialog with its finish and cancel buttons (the wizard makes one of
	 * them zero-sized when its controls are made; labelling a button lays it out again).
	 */
	static int open(ButtonBarDialog dialog, String finishLabel) {
		dialog.create();
		dialog.setButtonLabel(IDialogConstants.FINISH_ID, finishLabel);
		dialog.setButtonLabel(IDialogConstants.CANCEL_ID, Messages.common_lblCancel);
		dialog.getShell().layout(true, true);
		return dialog.open();
	}

	/**
	 * Closes the measurement database of the project that the wizard replaced.
	 */
	static void replaced(DatabaseWrapper database) {
		if (database != null && database != TreeModel.getInstance().getMeasurementDatabase())
			database.close();
	}
}
