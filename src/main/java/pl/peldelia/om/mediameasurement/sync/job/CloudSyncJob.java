/*
 * Runs one cloud synchronization as a background Eclipse job, using a CloudSyncManager built from
 * the last stored sync time. The steps run in a fixed order: validate the ID, save project
 * properties if the ID changed, fetch values from the cloud and store them, collect local data,
 * build and send the update request, mark measurements as sent and record the new sync time. A
 * failure in any step logs it, shows the error dialog and returns CANCEL_STATUS, so later steps
 * are skipped. Dialogs appear only when showProgress is set.
 */
package pl.peldelia.om.mediameasurement.sync.job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialog;
import pl.peldelia.om.mediameasurement.db.DataService;
import pl.peldelia.om.mediameasurement.sync.exception.CloudException;
import pl.peldelia.om.mediameasurement.sync.manager.CloudSyncManager;
import pl.peldelia.om.mediameasurement.sync.model.Request;
import pl.peldelia.om.mediameasurement.util.SyncUtils;
import pl.peldelia.om.model.service.TreeModel;

public class CloudSyncJob extends Job {

	/** log */
	private static Logger log = Logger.getLogger(CloudSyncJob.class);

	/** shell */
	private final Shell shell;

	/** flaga progress */
	private boolean showProgress = true;

	/**
	 * Konstruktor
	 *
	 * @param shell
	 * @param showProgress
	 */
	public CloudSyncJob(final Shell shell, final boolean showProgress) {
		super("Cloud sync job"); //$NON-NLS-1$
		this.shell = shell;
		this.showProgress = showProgress;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {

		long lastSync = DataService.getSyncTime();
		// Taken before any transfer starts: 1000 * 60 * 15 ms is 15 minutes, so if
		// calculateEndOfCurrentQuarter returns a time of 10:15, lastUpdate is 10:00. This value,
		// not the finish time, is what gets stored at the end.
		long lastUpdate = SyncUtils.calculateEndOfCurrentQuarter() - (1000 * 60 * 15);

		CloudSyncManager syncManager = new CloudSyncManager(lastSync);
		/* Walidacja ID */
		if (!syncManager.validateId()) {
			showFinishDialog(Messages.message_errorSynchronization_messageError);
			return Status.CANCEL_STATUS;
		}
		/* Zapis nowego ID projektu */
		if (CloudSyncManager.isProjectIdChanged())
			TreeModel.getInstance().saveProjectProperties(TreeModel.getInstance().getProject().getFile(new Path("properties.xml")).getLocation().toFile()); //$NON-NLS-1$

		/* Pobranie wartości z chmury */
		List values = null;
		try {
			values = syncManager.getValuesFromCloud();
			// A null result is treated like an exception: the run is cancelled before anything is
			// written to the database.
			if (values == null) {
				showFinishDialog(Messages.message_errorSynchronization_messageError);
				return Status.CANCEL_STATUS;
			}
		} catch (final Exception e) {
			log.error("Error while sending init header to OM ", e); //$NON-NLS-1$
			showFinishDialog(Messages.message_errorSynchronization_messageError);
			return Status.CANCEL_STATUS;
		}

		/* Dodanie wartości do bazy */
		try {
			syncManager.updateDatabase(values);
		} catch (final SQLException e) {
			log.error("Error while saving values from cloud ", e); //$NON-NLS-1$
			showFinishDialog(Messages.message_errorSynchronization_messageError);
			return Status.CANCEL_STATUS;
		}

		/* Pobranie danych do wysłania */
		List data = null;
		try {
			data = syncManager.getValuesMap();
			if (data == null) {
				showFinishDialog(Messages.message_errorSynchronization_messageError);
				return Status.CANCEL_STATUS;
			}
		} catch (IOException | CloudException e) {
			log.error("Error while getting header from cloud ", e); //$NON-NLS-1$
			showFinishDialog(Messages.message_errorSynchronization_messageError);
			return Status.CANCEL_STATUS;
		}

		/* Wysłanie danych do chmury */
		Request request = null;
		try {
			// Any exception while building the request cancels the run before anything is sent.
			request = syncManager.prepareUpdateModel(data);
		} catch (final Exception e) {
			log.error("Unexpected error while creating update model", e);//$NON-NLS-1$
			showFinishDialog(Messages.message_errorSynchronization_messageError);
			return Status.CANCEL_STATUS;
		}
		try {
			syncManager.putValues(request);
		} catch (IOException | CloudException e) {
			log.error("Error while updating cloud ", e); //$NON-NLS-1$
			showFinishDialog(Messages.message_errorSynchronization_messageError);
			return Status.CANCEL_STATUS;
		}

		/* Ustawienie flagi 'sent' */
		syncManager.markMeasurementsAsSent();

		// Reached only when every earlier step succeeded, so a cancelled run leaves
		// LAST_CLOUD_SYNC unchanged.
		DataService.updateSetting("LAST_CLOUD_SYNC", String.valueOf(lastUpdate)); //$NON-NLS-1$

		showFinishDialog(Messages.message_synchronizationWithCloudCompleted_lblMessage);

		return Status.OK_STATUS;
	}

	/**
	 * Wyświetla informacje o zakończeniu synchronizacji
	 *
	 * @param message
	 */
	private void showFinishDialog(final String message) {
		// Without progress display both error and success messages are dropped; the caller sees
		// only the job's returned status.
		if(!showProgress) {
			return;
		}

		final MessageDialog dialog = new MessageDialog(shell, "", message, "", //$NON-NLS-1$ //$NON-NLS-2$
				Messages.message_synchronizationfinished_lblMessage);
		dialog.setAutoClose(true);
		// SWT widgets must be used on the UI thread, so the dialog is opened through syncExec,
		// which blocks this job thread until the runnable returns.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				dialog.open();
			}
		});
	}

}
