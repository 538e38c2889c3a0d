package pl.peldelia.om.commands.project;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.IWorkbenchAdapter2;

import pl.peldelia.Messages;
import pl.peldelia.om.Application;
import pl.peldelia.om.adapters.TreeObjectStyler;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.InterfaceDiff;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.om.views.TrashView;

/**
 * Opening, saving and closing the project in the main window.
 */
public final class ProjectCommands {
	private static final Logger logger = Logger.getLogger(ProjectCommands.class);

	private ProjectCommands() {
	}

	/**
	 * Asks whether to save the open project when it has unsaved changes, and saves it when told.
	 * 
	 * @return false when the user cancels (the current work goes on)
	 */
	public static boolean askToSave(IWorkbenchWindow window) {
		if (!ProjectFiles.isDirty())
			return true;
		final int answer = new org.eclipse.jface.dialogs.MessageDialog(window.getShell(),
				Messages.message_unsavedchangesinproject_lblTitle, null, Messages.message_unsavedchangesinproject_lblMessage,
				org.eclipse.jface.dialogs.MessageDialog.QUESTION, 0, Messages.common_lblYes, Messages.common_lblNo,
				Messages.common_lblCancel).open();
		if (answer == 0)
			return save(window);
		return answer == 1;
	}

	/**
	 * Saves the open editors and the project into its folder and its project file.
	 * 
	 * @return whether the project was saved
	 */
	public static boolean save(IWorkbenchWindow window) {
		final IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return false;
		final IWorkbenchPage page = window.getActivePage();
		if (page != null && !page.saveAllEditors(false))
			return false;
		try {
			ProjectFiles.saveObjects();
			ProjectFiles.write(project);
			ProjectFiles.pack(project.getLocation().toFile(), TreeModel.getInstance().getOriginProjectFilePath());
			TreeModel.getInstance().setTreeSaved(true);
			WorkbenchUtils.setDirty(false);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			return true;
		} catch (Exception e) {
			logger.error("Error while saving the project " + project.getName(), e);
			MessageDialogs.showError(window.getShell(), Messages.message_errorsaveingproject_lblTitle,
					Messages.message_errorsaveingproject_lblMessage);
			return false;
		}
	}

	/**
	 * Opens a project file (*.omp: unpacked into the workspace project of its name) or a project
	 * folder, after the open project was saved or let go.
	 */
	public static void open(IWorkbenchWindow window, File file) {
		if (!askToSave(window))
			return;
		try {
			final IProject project;
			final File projectFile;
			if (file.isDirectory()) {
				project = getProject(file.getName(), file);
				projectFile = getProjectFile(project.getName());
			} else {
				final String name = FilenameUtils.getBaseName(file.getName());
				final IProject existing = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
				ProjectFiles.unpack(file, existing.exists() ? existing.getLocation().toFile() : new File(Application.getWorkspacePath(), name));
				project = getProject(name, null);
				projectFile = file;
			}
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			parseInterfaces(window);
			window.getActivePage().closeAllEditors(false);
			ProjectFiles.read(project);
			if (TreeModel.getInstance().getProjectProperties().getVersion() > ObjectManagerModel.VERSION) {
				MessageDialogs.showError(window.getShell(), Messages.message_wrongprojectversion_lblTitle,
						Messages.message_wrongprojectversion_lblMessage);
			}
			TreeModel.getInstance().setProject(project, projectFile);
			ProjectFiles.loadObjects();
			show(window, project);
		} catch (Exception e) {
			logger.error("Error while opening the project " + file, e);
			MessageDialogs.showError(window.getShell(), Messages.message_erroropeningproject_lblTitle,
					Messages.message_erroropeningproject_lblMessage + file.getName());
		}
	}

	/**
	 * @return the open workspace project of that name; created (at the given folder, or in the
	 *         workspace when null) when the workspace has none
	 */
	private static IProject getProject(String name, File folder) throws CoreException {
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProject project = workspace.getRoot().getProject(name);
		if (!project.exists()) {
			final IProjectDescription description = workspace.newProjectDescription(name);
			if (folder != null && !folder.getAbsoluteFile().equals(workspace.getRoot().getLocation().append(name).toFile()))
				description.setLocation(new Path(folder.getAbsolutePath()));
			project.create(description, null);
		}
		if (!project.isOpen())
			project.open(null);
		return project;
	}

	/**
	 * @return &lt;workspace&gt;/&lt;name&gt;.omp, the project file of a project made in the workspace
	 */
	public static File getProjectFile(String name) {
		return new File(Application.getWorkspacePath(), name + "." + ProjectFiles.EXTENSION);
	}

	private static void parseInterfaces(IWorkbenchWindow window) {
		try {
			CLUIOMInterface.getInstance().parseXMLFile(InterfaceDiff.getInterfacesDirectory());
		} catch (Exception e) {
			logger.error("Error while reading the interface library", e);
			MessageDialogs.showError(window.getShell(), Messages.message_invalidinterfacesfile_lblTitle,
					Messages.message_invalidinterfacesfile_lblMessage);
		}
	}

	/**
	 * Shows the project that the model holds in the navigation and trash views.
	 */
	public static void show(IWorkbenchWindow window, IProject project) {
		final TreeModel model = TreeModel.getInstance();
		model.setTreeSaved(true);
		WorkbenchUtils.setDirty(false);
		final IWorkbenchAdapter2 adapter = Platform.getAdapterManager().getAdapter(new TreeObject(), IWorkbenchAdapter2.class);
		if (adapter instanceof TreeObjectStyler)
			((TreeObjectStyler) adapter).updateProperties(model.getProjectProperties());
		final NavigationView view = WorkbenchUtils.getNavigationView();
		if (view != null) {
			view.showInput(model.getRootTree());
			view.setProject(project);
		}
		final TrashView trash = (TrashView) window.getActivePage().findView(TrashView.VIEW_ID);
		if (trash != null)
			trash.reloadInput();
		WorkbenchUtils.refreshViews(true);
		WorkbenchUtils.updateViewState();
	}
}
