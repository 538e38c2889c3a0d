/*
 * Works in two background jobs with a UI step between them. The first job discovers CLUs through
 * CluManager, drops those the model already contains, and posts choose to the UI thread, which
 * shows the rest in a preselected check list. The second job adds each confirmed CLU through
 * CluManager.addToProject and reports failures one at a time without stopping. It then posts one
 * UI task that sets the workbench dirty and refreshes the object tree from its root.
 */
package pl.peldelia.om.commands.clu;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ListSelectionDialog;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.communication.CluManager;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Looks for the CLUs in the network, lists those the project does not hold yet and adds the chosen
 * ones with their configuration read back from them.
 */
public class DiscoverCluAction extends ActionCommand {

	private static final Logger logger = Logger.getLogger(DiscoverCluAction.class);

	private final IWorkbenchWindow window;

	public DiscoverCluAction(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.discoverCLU");
		setText(Messages.common_lblCLUDiscovery);
		setToolTipText(Messages.window_discovery_lblTitle);
		setIconPath(IconImages.discoveryIcon);
		this.window = window;
	}

	@Override
	public void run() {
		// No open project: return before starting any discovery.
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		Job job = new Job(Messages.window_discovery_lblTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Filtering happens in the job, so the UI receives only CLUs for which
					// containsCLU is false.
					List<CLU> found = new ArrayList<CLU>();
					for (CLU clu : CluManager.discover()) {
						if (!ObjectManagerModel.getInstance().containsCLU(clu))
							found.add(clu);
					}
					// The dialog must open on the UI thread, so choose is posted with asyncExec
					// and the job ends without waiting for the user.
					Display.getDefault().asyncExec(() -> choose(found));
				} catch (Exception e) {
					logger.error("Error during the CLU discovery", e);
					// A failed discovery shows a generic error and never opens the list.
					MessageDialogs.showError(window.getShell(), Messages.window_discovery_lblTitle,
							Messages.message_unexpectederrorwhilediscovery_lblMessage);
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Runs on the UI thread, posted from the discovery job.
	 */
	private void choose(List<CLU> found) {
		// An empty list means no new CLU was found, whether none answered or all are already in
		// the project, so a message replaces the dialog.
		if (found.isEmpty()) {
			MessageDialogs.showInformation(window.getShell(), Messages.window_discovery_lblTitle,
					Messages.window_discovery_hdrAllreadyCountDiscoveredCLU);
			return;
		}
		// Every found CLU is preselected, so pressing OK unchanged adds them all; each row shows
		// the name, the IP address and the serial number.
		ListSelectionDialog dialog = ListSelectionDialog.of(found).contentProvider(ArrayContentProvider.getInstance())
				.labelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						CLU clu = (CLU) element;
						return clu.getName() + " (" + clu.getIpAddress() + ", " + clu.getSerialNumber() + ")";
					}
				}).title(Messages.window_discovery_lblTitle).message(Messages.window_discovery_hdrFinishedDiscoveryAndFoundModules)
				.okButtonText(Messages.common_btnLblAdd).preselect(found.toArray()).create(window.getShell());
		// Cancelling, or confirming with nothing checked, adds nothing.
		if (dialog.open() != Window.OK || dialog.getResult().length == 0)
			return;
		final Object[] chosen = dialog.getResult();
		Job job = new Job(Messages.window_discovery_hdrAddingCLU) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// One unit of progress per chosen CLU, counted after each attempt whether it
				// succeeded or failed.
				monitor.beginTask(Messages.window_discovery_hdrAddingCLU, chosen.length);
				for (Object object : chosen) {
					CLU clu = (CLU) object;
					// Each CLU has its own try, so one failing CLU does not stop the others.
					try {
						CluManager.addToProject(clu);
					} catch (Exception e) {
						logger.error("Error while adding the CLU " + clu, e);
						MessageDialogs.showError(window.getShell(), Messages.message_erroraddingclu_lblTitle,
								String.format(Messages.message_discovery_lblConfigError, clu.getName(), e.getMessage()));
					}
					monitor.worked(1);
				}
				// The dirty flag and the full tree refresh run once after the loop, on the UI
				// thread, even when every addition failed.
				Display.getDefault().asyncExec(() -> {
					WorkbenchUtils.setDirty(true);
					WorkbenchUtils.refreshNavigation(TreeModel.getInstance().getObjectsRootTree(), EnumSet.of(ObjectType.OBJECT_MANAGER));
				});
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}
}
