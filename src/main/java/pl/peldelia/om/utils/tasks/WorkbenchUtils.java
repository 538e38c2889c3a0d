package pl.peldelia.om.utils.tasks;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.om.views.TrashView;

/**
 * Access to the workbench: the main window, the editors, the navigation and trash views and their
 * selection, the open project and its files, prompts, and refreshes.
 */
public final class WorkbenchUtils {

	/** The main window, as last found by {@link #getWorkbenchWindow()}. */
	private static IWorkbenchWindow window;

	private WorkbenchUtils() {
	}

	// ---------------------------------------------------------------- window, editor, views

	/**
	 * @return the active workbench window; when none is active (another thread, a dialog in
	 *         front) the window found last, else the first one; null without a workbench
	 */
	public static IWorkbenchWindow getWorkbenchWindow() {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			final IWorkbenchWindow active = workbench.getActiveWorkbenchWindow();
			if (active != null) {
				window = active;
			} else if (window == null && workbench.getWorkbenchWindowCount() > 0) {
				window = workbench.getWorkbenchWindows()[0];
			}
		}
		return window;
	}

	private static IWorkbenchPage getPage() {
		final IWorkbenchWindow w = getWorkbenchWindow();
		return w != null ? w.getActivePage() : null;
	}

	/**
	 * @return the active editor, or null
	 */
	public static IEditorPart getActiveEditor() {
		final IWorkbenchPage page = getPage();
		return page != null ? page.getActiveEditor() : null;
	}

	/**
	 * @return the tree object edited in the active editor, or null
	 */
	public static TreeObject getActiveTreeObject() {
		final IEditorPart editor = getActiveEditor();
		if (editor != null && editor.getEditorInput() instanceof TreeObjectEditorInput)
			return ((TreeObjectEditorInput) editor.getEditorInput()).getTreeObject();
		return null;
	}

	/**
	 * @return the navigation view of the main window, or null when it is not open
	 */
	public static NavigationView getNavigationView() {
		final IWorkbenchPage page = getPage();
		return page != null ? (NavigationView) page.findView(NavigationView.VIEW_ID) : null;
	}

	private static TrashView getTrashView() {
		final IWorkbenchPage page = getPage();
		return page != null ? (TrashView) page.findView(TrashView.VIEW_ID) : null;
	}

	/**
	 * @return the action with the given id from the menus or the tool bars of the main window, or
	 *         null
	 */
	public static IAction findAction(String id) {
		final IWorkbenchWindow w = getWorkbenchWindow();
		if (!(w instanceof WorkbenchWindow))
			return null;
		final IAction action = findAction(((WorkbenchWindow) w).getMenuBarManager(), id);
		return action != null ? action : findAction(((WorkbenchWindow) w).getCoolBarManager2(), id);
	}

	private static IAction findAction(IContributionManager manager, String id) {
		if (manager == null)
			return null;
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem && id.equals(item.getId()))
				return ((ActionContributionItem) item).getAction();
			IAction action = null;
			if (item instanceof IContributionManager)
				action = findAction((IContributionManager) item, id);
			else if (item instanceof ToolBarContributionItem)
				action = findAction(((ToolBarContributionItem) item).getToolBarManager(), id);
			if (action != null)
				return action;
		}
		return null;
	}

	// ---------------------------------------------------------------- selection

	/**
	 * @return the first object selected in the shown tree of the view, or null
	 */
	public static TreeObject getSelectedObject(NavigationView view) {
		if (view == null)
			return null;
		final IStructuredSelection selection = view.getStructuredSelection();
		return selection != null ? (TreeObject) selection.getFirstElement() : null;
	}

	/**
	 * Same as {@link #getSelectedObject(NavigationView)} for the navigation view.
	 */
	public static TreeObject getSelectedObject() {
		return getSelectedObject(getNavigationView());
	}

	/**
	 * @return the object selected in the navigation view if it is of the type, else the object of
	 *         the type that holds it; null when there is none
	 */
	public static TreeObject getSelectedObject(ObjectType type) {
		final TreeObject selected = getSelectedObject();
		return selected == null || selected.getType() == type ? selected : selected.getParentWithObjectType(type);
	}

	/**
	 * @return whether an object is selected in the navigation view
	 */
	public static boolean hasSelection() {
		return getSelectedObject() != null;
	}

	/**
	 * Called when the selection of a graphical editor changes: brings the actions up to date.
	 */
	public static void onSelectionChanged() {
		updateViewState();
	}

	// ---------------------------------------------------------------- refreshes

	/**
	 * Updates the enabled state of the menus and tool bars.
	 */
	public static void refreshMenus() {
		final IWorkbenchWindow w = getWorkbenchWindow();
		if (w instanceof WorkbenchWindow)
			((WorkbenchWindow) w).updateActionBars();
	}

	/**
	 * Enables the actions for what the navigation view and the active editor show, and updates
	 * the menus.
	 */
	public static void updateViewState() {
		final NavigationView view = getNavigationView();
		if (view != null)
			view.updateActions();
		refreshMenus();
	}

	/**
	 * Refreshes the object in the navigation trees and expands the nodes of the given types at
	 * and under it.
	 */
	public static void refreshNavigation(TreeObject object, EnumSet<ObjectType> expandedTypes) {
		final NavigationView view = getNavigationView();
		if (view == null || object == null)
			return;
		view.refreshObject(object);
		expand(view, object, expandedTypes);
	}

	private static void expand(NavigationView view, TreeObject object, EnumSet<ObjectType> types) {
		if (types.contains(object.getType()))
			view.expandObjectToLevel(object, 1);
		for (TreeObject child : object.getChildren())
			expand(view, child, types);
	}

	/**
	 * Same as {@link #refreshViews(boolean)} with false.
	 */
	public static void refreshViews() {
		refreshViews(false);
	}

	/**
	 * Refreshes the navigation and trash views and the open Lua editors.
	 * 
	 * @param reload
	 *            true: the trees are read again and the navigation trees expanded (after objects
	 *            came back from the trash); false: the shown nodes are refreshed
	 */
	public static void refreshViews(boolean reload) {
		final NavigationView view = getNavigationView();
		if (view != null)
			view.refreshViewers(reload, true);
		final TrashView trash = getTrashView();
		if (trash != null) {
			if (reload)
				trash.reloadInput();
			else
				trash.refresh();
		}
		if (getWorkbenchWindow() != null)
			Display.getDefault().asyncExec(new LuaEditorRefresher());
	}

	// ---------------------------------------------------------------- project

	/**
	 * @return whether a project is open
	 */
	public static boolean isProjectOpen() {
		final IProject project = TreeModel.getInstance().getProject();
		return project != null && project.isOpen();
	}

	/**
	 * @return the open project; null, after telling the user, when none is open
	 */
	public static IProject getProject(Shell shell) {
		if (!isProjectOpen()) {
			MessageDialogs.showError(shell, Messages.message_errornoproject_lblTitle,
					Messages.message_errornoproject_lblToDoActionCreateProject);
			return null;
		}
		return TreeModel.getInstance().getProject();
	}

	/**
	 * Marks the project as changed since it was saved, or not.
	 */
	public static void setDirty(boolean dirty) {
		TreeModel.getInstance().setChange(dirty);
	}

	/**
	 * @return the file at the project-relative path
	 */
	public static File getProjectFile(IProject project, String path) {
		return project.getLocation().append(path).toFile();
	}

	/**
	 * @return the file-system path of the project folder folder/name/subfolder, e.g.
	 *         ("interfaces", "Main", "ui/images") gives "&lt;project&gt;/interfaces/Main/ui/images"
	 */
	public static String getProjectFolderPath(IProject project, String folder, String name, String subfolder) {
		return project.getLocation().append(folder).append(name).append(subfolder).toOSString();
	}

	/**
	 * Creates the project folder at the project-relative path, with the folders above it.
	 */
	public static void createFolder(IProject project, String path) throws CoreException {
		createFolder(project.getFolder(path));
	}

	private static void createFolder(IFolder folder) throws CoreException {
		if (folder.exists())
			return;
		final IContainer parent = folder.getParent();
		if (parent instanceof IFolder)
			createFolder((IFolder) parent);
		folder.create(true, true, null);
	}

	/**
	 * The program's version, written into the project properties; with a counter, its next value
	 * follows after a dot.
	 */
	public static String generateVersionExt(AtomicInteger counter) {
		final Bundle bundle = FrameworkUtil.getBundle(WorkbenchUtils.class);
		final String version = bundle != null ? bundle.getVersion().toString() : "";
		return counter != null ? version + "." + counter.incrementAndGet() : version;
	}

	// ---------------------------------------------------------------- prompts

	/**
	 * Asks the user for a file.
	 * 
	 * @param extension
	 *            the filter, e.g. "*.vd"
	 * @return the chosen file, or null
	 */
	public static File chooseFile(Shell shell, String title, String extension) {
		final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(title);
		dialog.setFilterExtensions(new String[] { extension });
		final String path = dialog.open();
		return path != null ? new File(path) : null;
	}

	/**
	 * Asks the user for a text over the main window.
	 * 
	 * @return the text, or null when cancelled
	 */
	public static String askForText(String title, String message, String initialValue) {
		return askForText(title, message, initialValue, null);
	}

	/**
	 * Asks the user for a name over the main window; OK stays disabled while the validator, given
	 * the trimmed text, reports a problem.
	 * 
	 * @return the trimmed name, or null when cancelled
	 */
	public static String askForName(String title, String message, String initialValue, Function<String, String> problem) {
		final String name = askForText(title, message, initialValue, text -> problem.apply(text.trim()));
		return name != null ? name.trim() : null;
	}

	private static String askForText(String title, String message, String initialValue, IInputValidator validator) {
		final IWorkbenchWindow w = getWorkbenchWindow();
		final InputDialog dialog = new InputDialog(w != null ? w.getShell() : null, title, message, initialValue, validator);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}
}
