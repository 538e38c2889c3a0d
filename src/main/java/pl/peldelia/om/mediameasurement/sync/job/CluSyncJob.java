package pl.peldelia.om.mediameasurement.sync.job;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialog;
import pl.peldelia.om.mediameasurement.sync.manager.CluSyncManager;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.service.ObjectManagerModel;

/**
 * Klasa zarządzająca procesem synchronizacji z CLU.
 * <p>
 * W klasie wykorzystywana jest klasa {@link CluSyncManager}. Dla każdego CLU tworzone są oddzielne instancje managera.
 *
 */
public class CluSyncJob extends Job {

	/** log */
	private static Logger log = Logger.getLogger(CluSyncJob.class);
	/** shell */
	final Shell shell;
	/** Flaga należy wyświetlić informację o postępie prac */
	private boolean showProgress = true;

	/**
	 * Konstruktor
	 *
	 * @param shell
	 *            shell
	 */
	public CluSyncJob(final Shell shell) {
		super("Clu sync job"); //$NON-NLS-1$
		this.shell = shell;
	}

	/**
	 * Each CLU is handled on its own. A failure at any stage appends a line to msg and moves on to
	 * the next CLU, so one failing CLU does not stop the others.
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		String msg = ""; //$NON-NLS-1$
		/** Pobranie listy CLU */
		List<CLU> cluList = ObjectManagerModel.getInstance().getAllCluList(false);
		/** Pętla 'foreach' dla każdego CLU */
		for (CLU clu : cluList) {
			/** Utworzenie instancji managera synchronizacji */
			final CluSyncManager cluSyncManager = new CluSyncManager(clu, shell);
			String result = ""; //$NON-NLS-1$

			try {
				result = cluSyncManager.sendStartCommand();

				/** Sprawdzenie czy zwrócony został komunikat o wystartowaniu serwera na komputerze CLU */
				if (result == null || !result.endsWith("ok")) { //$NON-NLS-1$
					throw new IOException("Invalid response from CLU"); //$NON-NLS-1$
				}
			} catch (final IOException e) {
				log.warn("Error while opening server for CLU " + clu.getName(), e); //$NON-NLS-1$
				msg += clu.getName() + Messages.message_errorCantDownloadFile_errorMessage;
				continue;
			}
			try {
				/** Pobranie pliku pomiarowego z CLU */
				final boolean fileExist = cluSyncManager.downloadMeasurementFile();
				if (!fileExist) {
					throw new IOException("File doesn't exist!"); //$NON-NLS-1$
				}
			} catch (final IOException e) {
				log.warn("Error while downloading file from CLU " + clu.getName(), e); //$NON-NLS-1$
				cluSyncManager.deleteFile();
				cluSyncManager.sendFinishCommand("meas_file_download:%s:%s:error"); //$NON-NLS-1$
				msg += clu.getName() + Messages.message_errorCantDownloadFile_errorMessage;
				continue;
			} catch (final TimeoutException e) {
				log.warn("Timeout while downloading file from CLU " + clu.getName(), e); //$NON-NLS-1$
				cluSyncManager.deleteFile();
				msg += clu.getName() + Messages.message_errorCantDownloadFileTimeout_errorMessage;
				continue;
			}
			int numberOfDownloadedMeasurements = 0;
			try {
				/** Przekazanie pliku pomiarowego do bazy */
				numberOfDownloadedMeasurements = cluSyncManager.parseMeasurementFile();
			} catch (final Throwable e) {
				log.warn("Error while parsing file from CLU " + clu.getName(), e); //$NON-NLS-1$
				msg += clu.getName() + Messages.message_errorParsingFileFromCLU_errorMessage;
				continue;
			}

			/** Usunięcie pliku pomiarowego z lokalnego katalogu */
			cluSyncManager.deleteFile();
			/** Aktualizacja czasu ostatniej synchronizacji */
			cluSyncManager.updateLastSyncTime();
			/** Wysłanie informacji ok do CLU o prawidłowym pobraniu pliku */
			cluSyncManager.sendFinishCommand("meas_file_download:%s:%s:ok"); //$NON-NLS-1$

			msg += clu.getName() + Messages.message_succcessParseFile_lblMessage + numberOfDownloadedMeasurements + "\n"; //$NON-NLS-1$
		}

		if (showProgress) {
			final String cluSyncTitle = Messages.message_clusSync_lblMessage;
			final String cluSyncButton = Messages.message_clusSyncWithCloud_lblMessage;
			final MessageDialog md = new MessageDialog(shell, cluSyncTitle, msg, cluSyncButton,
					Messages.message_clusSyncFinish_lblMessage);
			// syncExec blocks the job until the dialog closes. Index 0 is the first button, which
			// starts a cloud sync with progress shown.
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					/* 0 - wybrano pierwszy przycisk (synchronizacja z chmurą) */
					if (md.open() == 0) {
						final CloudSyncJob cloudSyncJob = new CloudSyncJob(CluSyncJob.this.shell, true);
						cloudSyncJob.schedule();
					}
				}
			});
		} else {
			/** Uruchamiana jest synchronizacja z chmurą i jej wyniki nie są już w żaden sposób prezentowane */
			final CloudSyncJob cloudSyncJob = new CloudSyncJob(shell, false);
			cloudSyncJob.schedule();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Ustawia flagę wyświetlania postępu
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
