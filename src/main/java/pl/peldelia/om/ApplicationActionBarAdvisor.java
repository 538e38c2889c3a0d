/*
 * Builds every action of the main window in makeActions and keeps the ones the menus need in
 * fields, so that fillMenuBar and fillCoolBar, which the workbench calls after makeActions, only
 * lay them out. Every action passes through register, which binds its key command and has it
 * disposed with the window. The tool bar actions have no fields of their own: the toolBarActions
 * array holds them, together with the places of their separators. The recent projects submenu is
 * the one part built anew each time it opens.
 */
package pl.peldelia.om;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.clu.AddPeripheryAction;
import pl.peldelia.om.commands.clu.CleanCluAction;
import pl.peldelia.om.commands.clu.DiscoverCluAction;
import pl.peldelia.om.commands.clu.NewCluAction;
import pl.peldelia.om.commands.clu.SendChangedClusAction;
import pl.peldelia.om.commands.clu.transferconfig.GrabCLUInputsOutputsAction;
import pl.peldelia.om.commands.edition.EditionDeleteAction;
import pl.peldelia.om.commands.general.AboutAction;
import pl.peldelia.om.commands.general.DeleteCommand;
import pl.peldelia.om.commands.general.InstallApplicationAction;
import pl.peldelia.om.commands.general.NewContainerAction;
import pl.peldelia.om.commands.general.OpenSmartDiagramAction;
import pl.peldelia.om.commands.general.ReloadInterfacesAction;
import pl.peldelia.om.commands.measurement.SyncMeasurementsAction;
import pl.peldelia.om.commands.page.AddPageCommand;
import pl.peldelia.om.commands.project.NewProjectAction;
import pl.peldelia.om.commands.project.OpenProjectAction;
import pl.peldelia.om.commands.project.ProjectShutdownListener;
import pl.peldelia.om.commands.project.RecentProjectAction;
import pl.peldelia.om.commands.project.SaveProjectAction;
import pl.peldelia.om.commands.project.SaveProjectAsAction;
import pl.peldelia.om.commands.scripts.AddScriptCommand;
import pl.peldelia.om.commands.scripts.NewScriptCommand;
import pl.peldelia.om.commands.visual.CloneInterfaceCommand;
import pl.peldelia.om.commands.visual.CreateSkinCommand;
import pl.peldelia.om.commands.visual.CreateZipCommand;
import pl.peldelia.om.commands.visual.GenerateGuiCommand;
import pl.peldelia.om.commands.visual.ImportDiagramCommand;
import pl.peldelia.om.commands.visual.NewInterfaceCommand;
import pl.peldelia.om.commands.visual.SaveZipCommand;
import pl.peldelia.om.model.RecentProject;
import pl.peldelia.om.model.service.RecentProjectsManager;

/**
 * Creates the program's actions and places them in the menus and in the first tool bar of the cool
 * bar, where NavigationView looks them up by id (each id of TreeObjectRules.getAllActions() and
 * pl.peldelia.om.removeObject must be there).
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
	/**
	 * Kept so that the recent projects menu listener, which runs long after makeActions has
	 * returned, can hand the window to each RecentProjectAction it creates.
	 */
	private IWorkbenchWindow window;
	private IWorkbenchAction exitAction;
	private IWorkbenchAction undoAction;
	private IWorkbenchAction redoAction;
	private IAction newProjectAction;
	private IAction openProjectAction;
	private IAction saveProjectAction;
	private IAction saveProjectAsAction;
	private IAction deleteAction;
	private IAction reloadInterfacesAction;
	private IAction installApplicationAction;
	private IAction smartDiagramAction;
	private IAction syncMeasurementsAction;
	private IAction aboutAction;
	/** The tool bar actions, in their order; null stands for a separator. */
	private IAction[] toolBarActions;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		this.window = window;
		// The factory's quit, undo and redo actions come with their own workbench labels; these
		// labels are replaced with the program's Messages texts before the actions are registered.
		exitAction = ActionFactory.QUIT.create(window);
		exitAction.setText(Messages.menu_file_lblExit);
		register(exitAction);
		undoAction = ActionFactory.UNDO.create(window);
		undoAction.setText(Messages.menu_edit_lblUndo);
		register(undoAction);
		redoAction = ActionFactory.REDO.create(window);
		redoAction.setText(Messages.menu_edit_lblRedo);
		register(redoAction);

		// Each custom action goes through add, so it is registered the same way as the factory
		// actions and its reference is kept for fillMenuBar.
		newProjectAction = add(new NewProjectAction(window));
		openProjectAction = add(new OpenProjectAction(window));
		saveProjectAction = add(new SaveProjectAction(window));
		saveProjectAsAction = add(new SaveProjectAsAction(window));
		deleteAction = add(new EditionDeleteAction());
		reloadInterfacesAction = add(new ReloadInterfacesAction(window));
		installApplicationAction = add(new InstallApplicationAction(window));
		smartDiagramAction = add(new OpenSmartDiagramAction(window));
		syncMeasurementsAction = add(new SyncMeasurementsAction(window));
		aboutAction = add(new AboutAction(window));

		// Array order is tool bar order, and each null becomes a separator in fillCoolBar. There
		// are 22 entries: six CLU actions, a separator, the container action, a separator, two
		// script actions, a separator, eight interface actions, a separator and delete. That gives
		// 18 actions in 5 groups.
		toolBarActions = new IAction[] { add(new NewCluAction(window)), add(new DiscoverCluAction(window)),
				add(new CleanCluAction(window)), add(new SendChangedClusAction(window)),
				add(new GrabCLUInputsOutputsAction(window)), add(new AddPeripheryAction(window)), null,
				add(new NewContainerAction(window)), null, add(new NewScriptCommand(window)),
				add(new AddScriptCommand(window)), null, add(new NewInterfaceCommand(window)),
				add(new AddPageCommand(window)), add(new ImportDiagramCommand(window)),
				add(new CloneInterfaceCommand(window)), add(new CreateSkinCommand(window)),
				add(new GenerateGuiCommand(window)), add(new SaveZipCommand(window)), add(new CreateZipCommand(window)),
				null, add(new DeleteCommand(window)) };

		// Added each time makeActions runs, which is once per window, so a second window would add
		// a second listener.
		window.getWorkbench().addWorkbenchListener(new ProjectShutdownListener());
	}

	/**
	 * Returns its argument, so registering an action and storing it fit into one expression, in
	 * field assignments as well as in the array initializer.
	 */
	private IAction add(IAction action) {
		register(action);
		return action;
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// File, Edit and Help use the standard workbench menu ids so contributions aimed at those
		// ids land in them; Tools has an id of its own.
		final MenuManager fileMenu = new MenuManager(Messages.menu_lblFile, IWorkbenchActionConstants.M_FILE);
		fileMenu.add(newProjectAction);
		fileMenu.add(openProjectAction);
		final MenuManager recentMenu = new MenuManager(Messages.menu_file_lblLastProjects, "pl.peldelia.om.recentProjects");
		// Removing all items each time the menu is shown, and then refilling it in the listener,
		// keeps the list equal to what RecentProjectsManager holds at that moment. Without the
		// removal, each opening would append the projects again as duplicates.
		recentMenu.setRemoveAllWhenShown(true);
		recentMenu.addMenuListener(menu -> {
			for (RecentProject project : RecentProjectsManager.getInstance().getRecentProjects())
				menu.add(new RecentProjectAction(window, project));
		});
		fileMenu.add(recentMenu);
		fileMenu.add(new Separator());
		fileMenu.add(saveProjectAction);
		fileMenu.add(saveProjectAsAction);
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);

		final MenuManager editMenu = new MenuManager(Messages.menu_lblEdit, IWorkbenchActionConstants.M_EDIT);
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.add(new Separator());
		editMenu.add(deleteAction);
		menuBar.add(editMenu);

		final MenuManager toolsMenu = new MenuManager(Messages.menu_lblTools, "pl.peldelia.om.tools");
		toolsMenu.add(reloadInterfacesAction);
		toolsMenu.add(installApplicationAction);
		toolsMenu.add(smartDiagramAction);
		toolsMenu.add(syncMeasurementsAction);
		menuBar.add(toolsMenu);

		final MenuManager helpMenu = new MenuManager(Messages.menu_lblHelp, IWorkbenchActionConstants.M_HELP);
		helpMenu.add(aboutAction);
		menuBar.add(helpMenu);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// SWT.RIGHT places each item's text to the right of its icon, and SWT.FLAT draws the items
		// without raised borders.
		final IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		for (IAction action : toolBarActions) {
			if (action == null)
				toolbar.add(new Separator());
			else
				toolbar.add(action);
		}
		// The whole array becomes a single tool bar under the id "main" in the cool bar that
		// ApplicationWorkbenchWindowAdvisor makes visible.
		coolBar.add(new ToolBarContributionItem(toolbar, "main"));
	}
}
