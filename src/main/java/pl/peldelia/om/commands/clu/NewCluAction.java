/*
 * Once the user confirms NewCluDialog, a user job runs CluManager.discover and takes the first CLU
 * whose IP address equals the entered one. If a CLU is found, add runs on the UI thread with the
 * entered name; if none is found or discovery throws, a no-connection error is shown. add refuses
 * a CLU the model already holds and copies features, events and methods from the library's base
 * definition onto the CLU. It then renames the CLU, adds it to the model and selects it.
 */
package pl.peldelia.om.commands.clu;

import java.util.EnumSet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.communication.CluManager;
import pl.peldelia.om.dialogs.NewCluDialog;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.BaseDefinition;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;

/**
 * Adds a CLU by hand: the user gives its name and address, the CLU at that address tells its serial
 * number, firmware and hardware, and it is added to the project with an empty configuration.
 */
public class NewCluAction extends ActionCommand {

	private static final Logger logger = Logger.getLogger(NewCluAction.class);

	private final IWorkbenchWindow window;

	public NewCluAction(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.newCLU");
		setText(Messages.toolbar_lblNewCLU);
		setToolTipText(Messages.toolbar_tooltipNewCLU);
		setIconPath(IconImages.newCluIcon);
		this.window = window;
	}

	@Override
	public void run() {
		// No open project: return before opening the dialog.
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		// The job reads the address and name from this dialog after it has closed.
		final NewCluDialog dialog = new NewCluDialog(window.getShell());
		if (dialog.open() != Window.OK)
			return;
		Job job = new Job(Messages.window_newclu_lblTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for (CLU clu : CluManager.discover()) {
						// Only the first discovered CLU with an equal address is used; a later one
						// with the same address is ignored.
						if (clu.getIpAddress().equals(dialog.getIpAddress())) {
							Display.getDefault().asyncExec(() -> add(clu, dialog.getCluName()));
							// Returning here skips the no-connection message below.
							return Status.OK_STATUS;
						}
					}
				} catch (Exception e) {
					// A discovery error falls through to the same no-connection message as an
					// address nobody answered from.
					logger.error("Error while asking for the CLU " + dialog.getIpAddress(), e);
				}
				MessageDialogs.showError(window.getShell(), Messages.message_errorclu_lblTitle, Messages.message_errorclu_lblNoConnect);
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Runs on the UI thread, posted from the job.
	 */
	private void add(CLU clu, String name) {
		// The duplicate check comes before the library lookup, so a CLU already in the project is
		// refused even if its type is unsupported.
		if (ObjectManagerModel.getInstance().containsCLU(clu)) {
			MessageDialogs.showError(window.getShell(), Messages.message_erroraddingclu_lblTitle, Messages.message_failedcleanclu_lblCantAddCLU);
			return;
		}
		try {
			// Any exception while reading or copying the base definition counts as an unsupported
			// CLU, and nothing is added to the model.
			BaseDefinition base = CLUIOMInterface.getInstance().getBaseDefinition(clu);
			clu.setEmbeddedFeaturesList(base.getEmbeddedFeaturesList());
			clu.setEvents(base.getEventsList());
			clu.setMethods(base.getMethodsList());
		} catch (Exception e) {
			logger.error("Unsupported CLU " + clu, e);
			MessageDialogs.showError(window.getShell(), Messages.message_notsupportedclu_lblTitle, Messages.message_notsupportedclu_lblMessage);
			return;
		}
		// The entered name replaces the one discovery gave, and is set only once the CLU is known
		// to be supported.
		clu.setName(name);
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		// its configuration is the project's, not yet on the CLU
		ScriptParameterTrees.markObject(cluObject, true);
		WorkbenchUtils.setDirty(true);
		// The whole object tree is refreshed from its root, because a new top-level CLU node
		// appears; the new node is selected after that refresh.
		WorkbenchUtils.refreshNavigation(TreeModel.getInstance().getObjectsRootTree(), EnumSet.of(ObjectType.OBJECT_MANAGER));
		TreeSelectionUtils.select(cluObject, true);
	}
}
