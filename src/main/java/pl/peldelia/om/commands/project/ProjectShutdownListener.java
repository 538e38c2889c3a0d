package pl.peldelia.om.commands.project;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * On exit: asks to save the open project when it has changes (cancel keeps the program running),
 * then closes its measurement database and saves the workspace's state.
 */
public class ProjectShutdownListener implements IWorkbenchListener {
	private static final Logger logger = Logger.getLogger(ProjectShutdownListener.class);

	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		final IWorkbenchWindow window = WorkbenchUtils.getWorkbenchWindow();
		return forced || window == null || ProjectCommands.askToSave(window);
	}

	@Override
	public void postShutdown(IWorkbench workbench) {
		ProjectFiles.closeDatabase();
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			logger.warn("Can't save the state of the workspace", e);
		}
	}
}
