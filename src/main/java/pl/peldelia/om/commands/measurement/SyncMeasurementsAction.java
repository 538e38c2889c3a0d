package pl.peldelia.om.commands.measurement;

import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.mediameasurement.sync.job.CluSyncJob;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Tools &gt; CLU synchronization: fetches the measurements of every CLU of the open project into its
 * database; the summary dialog offers the cloud synchronization.
 */
public class SyncMeasurementsAction extends ActionCommand {

	private final IWorkbenchWindow window;

	public SyncMeasurementsAction(IWorkbenchWindow window) {
		setId("pl.peldelia.om.syncMeasurements");
		setText(Messages.message_clusSync_lblMessage);
		setToolTipText(Messages.message_clusSync_lblMessage);
		setIconPath(IconImages.refresh16Icon);
		this.window = window;
	}

	@Override
	public void run() {
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		new CluSyncJob(window.getShell()).schedule();
	}
}
