/*
 * Toolbar action that checks for a project and a selected CLU, then asks for a confirmation naming
 * the CLU. After that it runs CluManager.clear in a user job off the UI thread. The outcome is
 * shown in an information or error dialog; this action itself neither sets the project dirty nor
 * refreshes the tree.
 */
package pl.peldelia.om.commands.clu;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.communication.CluManager;
import pl.peldelia.om.dialogs.customs.MessageDialog;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Deletes the configuration on the selected CLU, after the user confirms.
 */
public class CleanCluAction extends ActionCommand {

	private static final Logger logger = Logger.getLogger(CleanCluAction.class);

	private final IWorkbenchWindow window;

	public CleanCluAction(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.cleanCLU");
		setText(Messages.toolbar_lblClearCLU);
		setToolTipText(Messages.toolbar_tooltipClearCLU);
		setIconPath(IconImages.cleanIcon);
		this.window = window;
	}

	@Override
	public void run() {
		// No open project: return without doing anything.
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		TreeObject cluObject = WorkbenchUtils.getSelectedObject(ObjectType.CLU);
		if (cluObject == null) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errornoselectedobject_lblMessage);
			return;
		}
		final CLU clu = (CLU) cluObject.getSpecificObject();
		// Only result 0, the first button (OK), goes on; Cancel or any other result ends the
		// action.
		if (new MessageDialog(window.getShell(), Messages.message_cleaningconfiguration_lblTitle,
				String.format(Messages.message_confirmation_lblConfirmCleanConfiguration, clu.getName()), Messages.common_lblOK,
				Messages.common_lblCancel).open() != 0)
			return;
		// Clearing talks to the CLU, so it runs in a background job rather than on the UI thread.
		Job job = new Job(Messages.message_cleaningconfiguration_lblTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					CluManager.clear(clu);
					MessageDialogs.showInformation(window.getShell(), Messages.message_cleaningconfiguration_lblTitle,
							String.format(Messages.message_cleanclu_lblSuccess, clu.getName()));
				} catch (Exception e) {
					logger.error("Error while clearing the CLU " + clu.getName(), e);
					MessageDialogs.showError(window.getShell(), Messages.message_failedcleanclu_lblTitle,
							String.format(Messages.message_failedcleanclu_lblMessage, clu.getName(), e.getMessage()));
				}
				// The job reports OK even after a failure; the error reaches the user only through
				// the dialog, never through the job status.
				return Status.OK_STATUS;
			}
		};
		// Marks the job as started by the user, so the workbench shows its progress.
		job.setUser(true);
		job.schedule();
	}
}
