/*
 * Sends the configurations of the changed CLUs from a background job that the user can see, once a
 * project is open. It then tells the user which CLUs were sent, or that the configuration was
 * already correct, or why sending failed. Whatever the outcome, it finally refreshes the views on
 * the UI thread.
 */
package pl.peldelia.om.commands.clu;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.communication.CluManager;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Sends the generated configuration to every CLU whose configuration changed since it was last
 * sent; each CLU restarts with it.
 */
public class SendChangedClusAction extends ActionCommand {

	private static final Logger logger = Logger.getLogger(SendChangedClusAction.class);

	private final IWorkbenchWindow window;

	public SendChangedClusAction(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.sendChangedCLUs");
		setText(Messages.toolbar_lblSendAll);
		setToolTipText(Messages.toolbar_tooltipSendAll);
		setIconPath(IconImages.multiUpIcon);
		this.window = window;
	}

	@Override
	public void run() {
		// With no open project the action ends here, before any job is created.
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		Job job = new Job(Messages.message_sendingcluconfiguration_lblTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<CLU> sent = CluManager.sendChangedClus();
					// The CLU names are joined for the message; for example, CLUs named A and B
					// give "A, B".
					String names = sent.stream().map(CLU::getName).collect(Collectors.joining(", "));
					// An empty result means no CLU needed sending, so the correct-configuration
					// text is shown instead of the list of names.
					MessageDialogs.showInformation(window.getShell(), Messages.message_sendcompleted_lblTitle,
							sent.isEmpty() ? Messages.message_sending_lblCorrectConfiguration
									: String.format(Messages.message_sendcompleted_lblMessage, names));
				} catch (Exception e) {
					// Any exception from sending or from the first dialog ends up here. The job
					// still returns OK_STATUS, so a failure is reported only by the log and this
					// dialog.
					logger.error("Error while sending the configuration", e);
					MessageDialogs.showError(window.getShell(), Messages.message_failedsend_lblTitle,
							String.format(Messages.message_failedsend_lblMessage, e.getMessage()));
				}
				// The job runs off the UI thread, so the refresh is posted to the display. It runs
				// after both success and failure.
				Display.getDefault().asyncExec(() -> WorkbenchUtils.refreshViews());
				return Status.OK_STATUS;
			}
		};
		// Marking the job as a user job makes the platform show its progress to the user.
		job.setUser(true);
		job.schedule();
	}
}
