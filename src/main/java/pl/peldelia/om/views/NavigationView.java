/*
 * Shows the project model as six tree viewers over one root, one per grouping (CLU, IO module, IO
 * type, container, inputs only, outputs only), with a row of filter buttons that picks which tree
 * is visible. Only the viewer keyed by objectType is shown and laid out, and it alone supplies the
 * selection, while listener registration and setSelection go to every viewer. Each selection
 * change recomputes which actions in the workbench's first coolbar toolbar are enabled, using
 * TreeObjectRules for the selected objects and their ancestors, and rebuilds the context menu of
 * the current tree. Helper listener classes call back into package-private methods such as
 * setObjectType, runRemove and openEditors. createPartControl must run before setProject,
 * refreshClu or any selection call, because it fills the viewers map and the tabFolder field.
 */
package pl.peldelia.om.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.part.NullEditorInput;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.edition.EditionDeleteAction;
import pl.peldelia.om.commands.scripts.NewScriptCommand;
import pl.peldelia.om.commands.files.ShortcutLabels;
import pl.peldelia.om.commands.page.AddPageCommand;
import pl.peldelia.om.commands.general.DeleteCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.dnd.ViewerDropListener;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.providers.ContainerTreeContentProvider;
import pl.peldelia.om.providers.IOTypeTreeContentProvider;
import pl.peldelia.om.providers.InputsOutputsTreeContentProvider;
import pl.peldelia.om.providers.SpecificTypeTreeContentProvider;
import pl.peldelia.om.providers.TreeContentProvider;
import pl.peldelia.om.controls.ControlDragSupport;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.smartdiagram.editors.SmartDiagramEditor;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.SortComparators;
import pl.peldelia.om.utils.layout.LayoutUtils;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

public class NavigationView extends ViewPart implements IDoubleClickListener, ISelectionChangedListener, ISelectionProvider {
	private static Logger logger = Logger.getLogger(NavigationView.class);

	/** id view part */
	public static final String VIEW_ID = "pl.peldelia.om.navigationView";

	/** viewers */
	private final Map<ObjectType, TreeViewer> viewers = new HashMap<ObjectType, TreeViewer>();
	/**
	 * Key of the visible viewer in viewers. CLU is the default, matching the CLU filter button
	 * that starts with its active image.
	 */
	private ObjectType objectType = ObjectType.CLU;
	private IProject project;
	private Menu contextMenu;
	private boolean active = true; // has focus
	/**
	 * Taken from the toolbar in createPartControl, or created lazily by updateDeleteAction. Its
	 * enabled state follows removable.
	 */
	private DeleteCommand removeHandler;

	/**
	 * These indexes are used both for tab folder children and for context menu items.
	 * buildContextMenu always puts Open at index 0 and Delete at index 1.
	 */
	private static final int FIRST_INDEX = 0;
	private static final int SECOND_INDEX = 1;

	/** action ids with caption */
	private Map<String, String> actionIdsByText = null;

	/** can remove indicator */
	private boolean removable = false;

	/** last selected object */
	private TreeObject selectedObject;

	/** tabfolder */
	private CTabFolder tabFolder;

	public void setProject(IProject project) {
		this.project = project;
		// The part name becomes the project name, replacing the tab name set in createPartControl.
		this.setPartName(project.getName());
		// The first child of the second tab is hidden only when that child is a ToolBar, and the
		// folder is then laid out again. Hidden, not disposed: the workbench keeps using it.
		if (tabFolder.getChildren().length > SECOND_INDEX) {
			// The cast assumes the second tab child is a Composite, as the workbench builds it.
			Composite c = (Composite) tabFolder.getChildren()[SECOND_INDEX];
			if (c.getChildren().length > FIRST_INDEX) {
				Control control = c.getChildren()[FIRST_INDEX];
				if (control != null) {
					if (control instanceof ToolBar) {
						control.setVisible(false);
						tabFolder.layout();
					}
				}
			}
		}
	}

	public IProject getProject() {
		return this.project;
	}

	/**
	 * refreshes all viewers
	 * 
	 * @param context
	 */
	public void refreshViewers(boolean context, boolean refreshWidget) {
		// With context true, every viewer is fully refreshed and, if refreshWidget is set,
		// expanded. With context false, refreshWidget is not read. The current viewer then
		// refreshes only selectedObject when it has a parent and a specific object that is not
		// removed; any missing condition falls back to a full refresh. Hidden viewers are always
		// fully refreshed.
		for (Entry<ObjectType, TreeViewer> entry : viewers.entrySet()) {
			ObjectType type = entry.getKey();
			TreeViewer viewer = entry.getValue();
			if (context) {
				viewer.refresh();
				if (refreshWidget) {
					viewer.expandAll();
				}
			} else {
				if (type.equals(objectType)) {
					if (selectedObject != null) {
						if (selectedObject.getParent() != null) {
							if (selectedObject.getSpecificObject() != null) {
								if (!selectedObject.getSpecificObject().isRemoved()) {
									viewer.refresh(selectedObject);
								} else {
									viewer.refresh();
								}
							} else {
								viewer.refresh();
							}
						} else {
							viewer.refresh();
						}
					} else {
						viewer.refresh();
					}
				} else {
					viewer.refresh();
				}
			}
		}
	}

	/**
	 * Refreshes all viewers
	 */
	public void refreshAll() {
		// Because context is false, the true flag has no effect. No tree is expanded, and the
		// visible tree may refresh only the selected subtree.
		refreshViewers(false, true);
	}

	/**
	 * Shows input object in view
	 * 
	 * @param input
	 */
	public void showInput(final Object input) {
		// Every viewer gets the same input; each content provider groups it in its own way.
		for (final TreeViewer viewer : viewers.values()) {
			viewer.setInput(input);            
			viewer.expandAll();
		}
	}
        
        /**
         * With refreshAll, each viewer rebuilds from its input. Otherwise only refreshObject's
         * subtree is refreshed, and its labels are updated because the second argument is true.
         */
        public void refresh2(Object refreshObject, boolean refreshAll) {
        if(refreshAll) {
            for (final TreeViewer viewer : viewers.values()) {
				viewer.refresh();                
			}
        } else {
            for (final TreeViewer viewer : viewers.values()) {
				viewer.refresh(refreshObject, true);
			}
        }
    }
    
    public void refreshObject(Object refreshObject){
        refresh2(refreshObject, false);
    }
    
    /**
     * Only the CLU viewer is touched. The map entry exists only after createPartControl.
     */
    public void refreshClu(Object refreshObject){
        viewers.get(ObjectType.CLU).refresh(refreshObject, true);
    }
        
	@Override
	public void createPartControl(Composite parent) {
		// The tab folder is reached by walking three parents up from the part's composite, so this
		// depends on how the workbench nests its widgets.
		tabFolder = (CTabFolder) parent.getParent().getParent().getParent();
		// The cast requires the toolbar item with this id to carry a DeleteCommand.
		removeHandler = (DeleteCommand) findAction("pl.peldelia.om.removeObject");
		setPartName(Messages.tree_tabName);

		// set layout
		parent.setLayout(LayoutUtils.createDefaultLayout());
		parent.setBackgroundMode(SWT.INHERIT_FORCE);

		// filter buttons composite
		final Composite filterButtons = new Composite(parent, SWT.NONE);

		// create viewers
		createViewer(parent, filterButtons, ObjectType.CLU);
		// Creation order sets the left-to-right order of the filter buttons. It also means
		// contextMenu ends up as the menu of the last tree created here.
		createViewer(parent, filterButtons, ObjectType.IO_MODULE);
		createViewer(parent, filterButtons, ObjectType.IO_SRCVS_TYPE);
		createViewer(parent, filterButtons, ObjectType.CONTAINER);
		createViewer(parent, filterButtons, ObjectType.INPUTS_CONTAINER);
		createViewer(parent, filterButtons, ObjectType.OUTPUTS_CONTAINER);
		// filterButtons layout
		filterButtons.setLayout(LayoutUtils.createGridLayout(viewers.size(), false));
		// show default input Object model
		showInput(TreeModel.getInstance().getRootTree());

		// set selection provider
		getSite().setSelectionProvider(this);
		// Hides every tree except the CLU one and lays the parent out again.
		setObjectType(objectType);

		// Marks the model as saved once the initial display is built.
		TreeModel.getInstance().setTreeSaved(true);
	}

	/**
	 * Creates treeviewer and add listeners to it
	 * 
	 * @param parent
	 * @param buttons
	 * @param type
	 */
	private void createViewer(Composite parent, Composite buttons, ObjectType type) {
		// The content provider and its filter button are made together. The listener passed in is
		// bound to this view and this type.
		IContentProvider contentProvider = createContentProvider(
				buttons, type, true, new ObjectTypeFilterListener(this, type));
		// MULTI lets several objects be selected, and updateActions walks all of them.
		TreeViewer treeViewer = new TreeViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL	| SWT.MULTI | SWT.BORDER);            
		final GridData nameColumnLayoutData = new GridData(GridData.FILL_BOTH);
		treeViewer.getTree().setLayoutData(nameColumnLayoutData);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.addDoubleClickListener(this);

		// Only moves are accepted, and data travels as text in both directions.
		int ops = DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
		treeViewer.addDragSupport(ops, transfers,
				new NavigationDragListener(this));
		treeViewer.addDropSupport(ops, transfers,
				new ViewerDropListener(treeViewer, this));

		treeViewer.addSelectionChangedListener(this);
		treeViewer.getControl().addKeyListener(new NavigationKeyListener(this));

		new ControlDragSupport(treeViewer.getControl());

		// The first menu has only Open and Delete, because actions is null. updateActions rebuilds
		// it later with the allowed actions.
		buildContextMenu(treeViewer, null);
		// The viewer is registered only after all listeners are attached.
		viewers.put(type, treeViewer);
	}

	/**
	 * Creates content provider for filtered list
	 * 
	 * @param buttons
	 *            Button composite for manage
	 * @param type
	 *            ObjectType of filtered tree
	 * @param linkingEnabled
	 *            enable or disable linking
	 * @param selectionListener
	 *            listener responsible for action when user select filter
	 * @return BaseWorkbenchContentProvider or null if not able to find one
	 */
	public static IContentProvider createContentProvider(final Composite buttons, final ObjectType type,
			final boolean linkingEnabled, final SelectionListener selectionListener) {
		String tooltip = null;
		BaseWorkbenchContentProvider gcp = null;
		/** active image */
		Image active = null;
		/** inactive image */
		Image inactive = null;

		// A type not listed here leaves the provider, images and tooltip null, so the button has
		// no image and null is returned.
		switch (type) {
		case CONTAINER:
			gcp = new ContainerTreeContentProvider(linkingEnabled);
			active = IconImages.getImage("icons/om/tree_group_container.png");
			inactive = IconImages.getImage("icons/om/tree_group_container_inactive.png");
			tooltip = Messages.tree_subTabHint_groupByContainer;
			break;
		case CLU:
			gcp = new TreeContentProvider(false);
			active = IconImages.getImage("icons/om/tree_group_clu.png");
			inactive = IconImages.getImage("icons/om/tree_group_clu_inactive.png");
			tooltip = Messages.tree_subTabHint_groupByCLU;
			break;
		case IO_MODULE:
			gcp = new SpecificTypeTreeContentProvider(linkingEnabled);
			active = IconImages.getImage("icons/om/tree_group_module.png");
			inactive = IconImages.getImage("icons/om/tree_group_module_inactive.png");
			tooltip = Messages.tree_subTabHint_groupByModule;
			break;
		case IO_SRCVS_TYPE:
			gcp = new IOTypeTreeContentProvider(linkingEnabled);
			active = IconImages.getImage("icons/om/tree_group_type.png");
			inactive = IconImages.getImage("icons/om/tree_group_type_inactive.png");
			tooltip = Messages.tree_subTabHint_groupByType;
			break;
		case INPUTS_CONTAINER:
			gcp = new InputsOutputsTreeContentProvider(ObjectType.INPUTS_CONTAINER, linkingEnabled);
			active = IconImages.getImage("icons/om/tree_group_input.png");
			inactive = IconImages.getImage("icons/om/tree_group_input_inactive.png");
			tooltip = Messages.tree_subTabHint_showOnlyInputs;
			break;
		case OUTPUTS_CONTAINER:
			gcp = new InputsOutputsTreeContentProvider(ObjectType.OUTPUTS_CONTAINER, linkingEnabled);
			active = IconImages.getImage("icons/om/tree_group_output.png");
			inactive = IconImages.getImage("icons/om/tree_group_output_inactive.png");
			tooltip = Messages.tree_subTabHint_showOnlyOutputs;
			break;
		default:
			break;
		}

		// listener for button containing viewer for specific tree
		Button button = new Button(buttons, SWT.NONE);
		// Only the CLU button starts with its active image, matching the default objectType.
		button.setImage(type == ObjectType.CLU ? active : inactive);
		button.setToolTipText(tooltip);
		// Both images and the type are stored on the button as data, so code holding only the
		// widget can read them.
		button.setData("active", active);
		button.setData("inactive", inactive);
		button.setData("type", type);
		button.addSelectionListener(new FilterButtonListener(type, buttons, button, selectionListener));
		// Each button has a fixed 50 by 25 pixel size hint.
		button.setLayoutData(new GridData(50, 25));
		return gcp;
	}

	public void doubleClick(DoubleClickEvent event) {
		// The event is not read. The open command is run with no parameters and relies on the
		// workbench selection, which this view provides.
		final IHandlerService handlerService = this.getSite().getService(IHandlerService.class);
		try {
			handlerService.executeCommand("pl.peldelia.om.OpenViewCommand", null);
		} catch (Exception e) {
			logger.error("Error while execute command to starting the editor after doubleclick on the object", e);
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_errorstartingeditor_lblTitle,
					Messages.message_errorstartingeditor_lblMessage);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The casts require a StructuredSelection of TreeObject elements. An empty selection gives
		// a null element.
		TreeObject element = (TreeObject) ((StructuredSelection) event
				.getSelection()).getFirstElement();
		// Actions are recomputed before the placeholder checks, so the toolbar and menu reflect
		// even an add-node selection.
		this.updateActions();

		if (element != null) {
			// Selecting the add-script placeholder runs its command at once. The early return
			// leaves selectedObject unchanged and skips the redraw.
			if (element.getType() == ObjectType.ADD_SCRIPT) {
				NewScriptCommand addScript = new NewScriptCommand(getSite().getWorkbenchWindow());
				addScript.run();
				return;
			} else {
				if (element.getType() == ObjectType.ADD_PAGE) {
					// The parent is selected first so the add-page command works on it.
					// setSelection fires this listener again, this time with the parent.
					selectObject(element.getParent());
					AddPageCommand addPage = new AddPageCommand(getSite().getWorkbenchWindow());
					addPage.run();
					return;
				}
			}
		}

		// An empty selection keeps the previous selectedObject.
		if (element != null) {
			selectedObject = element;
		}
		this.getCurrentViewer().getControl().redraw();
	}

	/**
	 * Expands provided object in all viewers
	 * 
	 * @param selectedObject
	 */
	public void expandObject(TreeObject selectedObject) {
		// A level of -1 is the viewer's ALL_LEVELS value, so the object is expanded completely.
		expandObjectToLevel(selectedObject, -1);
	}

	/**
	 * Expand provided object to specific level in all viewers
	 * 
	 * @param object
	 * @param level
	 */
	public void expandObjectToLevel(TreeObject object, int level) {
		for (TreeViewer v : viewers.values())
			v.expandToLevel(object, level);
	}
	
	private void disableCommands() {
		// Every known action except discoverCLU is turned off. removeHandler must already be set.
		for (String actionId : TreeObjectRules.getAllActions()) {
			if ("pl.peldelia.om.discoverCLU".equals(actionId))
				continue;
			setActionEnabled(actionId, false);
		}
		this.removeHandler.setEnabled(false);
	}

	public void updateActions() {
		IWorkbenchWindow activeWorkbenchWindow = WorkbenchUtils.getWorkbenchWindow();
		// Without a workbench window there is nothing to update.
		if (activeWorkbenchWindow == null)
			return;

		IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();

		// for navigation elements
		final Set<String> actions = new HashSet<String>();
		// The sets returned by getAllowedActions are collected here and later subtracted from
		// actions.
		Set<String> disableActions = new HashSet<String>();
		boolean editable = true;
		boolean anyMovable = false;

		final IStructuredSelection selection = this.getStructuredSelection();
		if (selection != null) {
			final Object[] objects = selection.toArray();
			for (Object object : objects) {
				final TreeObject element = (TreeObject) object;
				// The rules' sets are shared, so they are copied into a new set.
				Set<String> elementActions = new HashSet<String>();
				Set<String> ownActions = TreeObjectRules.getActionsFor(element);
				if (ownActions != null)
					elementActions.addAll(ownActions);
				TreeObject parent = element.getParent();
				// Walks up to the root. For example, if an element allows {a}, its parent {b} and
				// the grandparent has no rules, the element contributes {a, b}.
				while (parent != null) {
					Set<String> parentActions = TreeObjectRules.getActionsFor(parent);
					if (parentActions != null)
						elementActions.addAll(parentActions);

					parent = parent.getParent();
				}
				if (elementActions != null)
					actions.addAll(elementActions);
				final Set<String> disabled = TreeObjectRules.getAllowedActions(element);
				if (disabled != null) {
					disableActions.addAll(disabled);
				}
				// Diagrams never count, so a selection of only movable diagrams gets no
				// move-to-container menu.
				if (TreeObjectRules.isMovable(element) && element.getType() != ObjectType.DIAGRAM) {
					anyMovable = true;
				}
			}

			// Removal is allowed only when the selection is non-empty and every element is
			// persistable.
			removable = true;
			if (selection.isEmpty())
				removable = false;
			else {
				for (Object obj : selection.toArray()) {
					if (!TreeObjectRules.isPersistable((TreeObject) obj)) {
						removable = false;
					}
				}
			}

			// Open is enabled only when the selection is non-empty and every element is editable.
			editable = true;
			if (selection.isEmpty())
				editable = false;
			else
				for (Object obj : selection.toArray()) {
					if (!TreeObjectRules.isEditable((TreeObject) obj))
						editable = false;
				}
			removeHandler.setEnabled(removable);
		}

		// Subtraction happens before the editor's script actions are added further down, so those
		// are not subject to it.
		actions.removeAll(disableActions);
		// Replaces contextMenu with a fresh menu for the visible tree and disposes the old one.
		buildContextMenu(getCurrentViewer(), actions);

		// manage context menu according the selection
		MenuItem removeElement = contextMenu.getItem(SECOND_INDEX);
		removeElement.setEnabled(removable);

		MenuItem openObject = contextMenu.getItem(FIRST_INDEX);
		openObject.setEnabled(editable);

		updateDeleteAction();

		// move to container is available when any selected object other than a diagram is movable
		if (anyMovable) {

			// The submenu goes right after the last item whose data is the new-container id. If
			// there is none, the index stays -1 and it is appended at the end.
			int insertIdx = -1;
			for (MenuItem item : contextMenu.getItems()) {
				if ("pl.peldelia.om.newContainer".equals(item.getData())) {
					insertIdx = contextMenu.indexOf(item) + 1;
				}
			}

			MenuItem item;
			if (insertIdx != -1)
				item = new MenuItem(this.contextMenu, SWT.CASCADE, insertIdx);
			else
				item = new MenuItem(this.contextMenu, SWT.CASCADE);
			item.setText(Messages.context_menu_move_to_container_label);

			TreeModel treemodel = TreeModel.getInstance();
			List<TreeObject> containers = treemodel.getObjectsWithType(ObjectType.CONTAINER);

			// Only the last container named System is dropped from the targets.
			TreeObject toDelete = null;
			for (TreeObject element : containers)
				if ("System".equals(element.getName()))
					toDelete = element;
			if (toDelete != null)
				containers.remove(toDelete);

			final Menu containersMenu = new Menu(contextMenu);
			item.setMenu(containersMenu);

			// When no container is left, a disabled placeholder entry is shown. The loop below
			// then adds nothing.
			if (containers.isEmpty()) {
				MenuItem containerName = new MenuItem(containersMenu, SWT.PUSH);
				containerName.setText(Messages.common_lblEmpty);
				containerName.setEnabled(false);
			}

			Collections.sort(containers, SortComparators.TREE_OBJECTS);

			for (TreeObject container : containers) {
				MenuItem containerName = new MenuItem(containersMenu, SWT.PUSH);
				containerName.setText(container.getName());
				// Each entry gets its own listener bound to its target container.
				containerName.addSelectionListener(new MoveToContainerListener(this, container));
			}
		}

		// When a regular editor with real input is active, its input is cast to
		// TreeObjectEditorInput. If it edits a script, the script's actions stay enabled even when
		// the tree selection does not include it.
		if (activeEditor != null && !(activeEditor instanceof SmartDiagramEditor)
				&& !(activeEditor.getEditorInput() instanceof NullEditorInput)) {
			final TreeObjectEditorInput input = (TreeObjectEditorInput) activeEditor
					.getEditorInput();
			
			final TreeObject element = input.getTreeObject();
			if (element.getType() == ObjectType.SCRIPT) {
				Set<String> elementActions = TreeObjectRules
						.getActionsFor(element);
				if (elementActions != null)
					actions.addAll(elementActions);
			}
		}
		// These two are enabled first and skipped by the loop below.
		setActionEnabled("pl.peldelia.om.discoverCLU", true);
		setActionEnabled("pl.peldelia.om.generateGUI", true);
		// Every known action missing from the set is disabled, and the set is then enabled. A
		// toolbar action therefore ends up on only if some selected object, an ancestor, or the
		// edited script allows it.
		for (String action : TreeObjectRules.getAllActions()) {
			if (action.equals("pl.peldelia.om.discoverCLU") || action.equals("pl.peldelia.om.generateGUI"))
				continue;

			if (!actions.contains(action))
				setActionEnabled(action, false);
		}

		actions.toArray();
		for (final String action : actions)
			setActionEnabled(action, true);
		// Set last, so cloneInterface stays disabled whatever the rules allow.
		setActionEnabled("pl.peldelia.om.cloneInterface", false);
		
		// With no open project, disableCommands overrides all of the above except discoverCLU.
		if (!WorkbenchUtils.isProjectOpen()) {
			disableCommands();
		}
		
	}

	private void setActionEnabled(String actionId, boolean enabled) {
		final WorkbenchWindow window = (WorkbenchWindow) getSite().getWorkbenchWindow();
		final ICoolBarManager coolBarManager = window.getCoolBarManager2();
		// The id must be present in the first coolbar toolbar. markDirty and updateActionBars then
		// redraw it, once per call.
		final ActionContributionItem item = ((ActionContributionItem) findContributionItem(actionId));
		item.getAction().setEnabled(enabled);
		coolBarManager.markDirty();
		window.updateActionBars();
	}

	private IContributionItem findContributionItem(String id) {
		final WorkbenchWindow window = (WorkbenchWindow) getSite().getWorkbenchWindow();
		final ICoolBarManager coolBarManager2 = window.getCoolBarManager2();
		// Only the first coolbar item is searched. Actions contributed elsewhere are not found.
		final ToolBarContributionItem item = (ToolBarContributionItem) coolBarManager2.getItems()[FIRST_INDEX];
		final IToolBarManager toolBarManager = item.getToolBarManager();
		return toolBarManager.find(id);
	}

	/**
	 * Same lookup as findContributionItem, but returns the action behind the toolbar item.
	 */
	IAction findAction(final String id) {
		final WorkbenchWindow window = (WorkbenchWindow) getSite().getWorkbenchWindow();
		final ICoolBarManager coolBarManager2 = window.getCoolBarManager2();
		final ToolBarContributionItem findContributionItem = (ToolBarContributionItem) coolBarManager2.getItems()[FIRST_INDEX];
		final ActionContributionItem actionContributionItem = (ActionContributionItem) findContributionItem.getToolBarManager().find(id);
		final IAction action = actionContributionItem.getAction();
		return action;
	}

	private void buildContextMenu(TreeViewer treeView, Set<String> actions) {
		// The old menu is captured before the new one replaces it, so it can be disposed after the
		// swap.
		Menu oldMenu = treeView.getTree().getMenu();
		// The field always points at the menu built most recently, whichever tree it belongs to.
		contextMenu = new Menu(treeView.getControl());
		// Open must stay first and Delete second, because updateActions enables them by index.
		MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
		item.setText(Messages.common_lblOpen + "\t\t" + ShortcutLabels.OPEN_IN);
		item.addSelectionListener(new OpenSelectionListener(this));

		item = new MenuItem(contextMenu, SWT.PUSH);
		item.setText(Messages.common_lblDelete + "\t\t" + ShortcutLabels.DELETE + " (Del)");
		item.addSelectionListener(new DeleteSelectionListener(this));

		// The separator and action entries appear only when at least one action is allowed.
		if (actions != null && actions.size() != 0) {
			new MenuItem(contextMenu, SWT.SEPARATOR);
			// initialize actions labels
			if (actionIdsByText == null) {
				List<String> actionsList = new ArrayList<String>(
						TreeObjectRules.getAllActions());
				actionIdsByText = new HashMap<String, String>();
				for (String string : actionsList) {
					String caption = null;
					IAction action = findAction(string);
					if (action != null) {
						caption = action.getText();
					}
					if (caption != null) {
						actionIdsByText.put(caption, string);
					}
				}
			}
			// The TreeSet orders entries alphabetically by caption, not by id.
			Set<String> viewAllKeys = new TreeSet<String>(actionIdsByText.keySet());

			for (String key : viewAllKeys) {
				if (actions.contains(actionIdsByText.get(key)))
					this.addMenuItem(actionIdsByText.get(key));
			}
		}
		treeView.getTree().setMenu(contextMenu);
		if (oldMenu != null && !oldMenu.isDisposed()) {
			oldMenu.dispose();
		}

	}

	@Override
	public void setFocus() {
		this.setActive(true);
		this.getCurrentViewer().getControl().setFocus();
		WorkbenchUtils.refreshMenus();
		// Actualize action context
		updateDeleteAction();
		// The previously computed removable is applied first; updateActions then recomputes it
		// from the current selection.
		if (removeHandler != null) {
			removeHandler.setEnabled(removable);
		}
		this.updateActions();
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	public void setContextMenu(Menu contextMenu2) {
		this.contextMenu = contextMenu2;
	}

	private void addMenuItem(String actionId) {
		MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
		IAction action = findAction(actionId);
		if (action != null) {
			item.setText(action.getText());
		}
		// The action id is stored as item data. updateActions searches for it to place the
		// move-to-container submenu.
		item.setData(actionId);
		item.addSelectionListener(new ActionSelectionListener(this, actionId));
	}

	final void runRemove() {
		// A new DeleteCommand is created for each run instead of reusing removeHandler.
		DeleteCommand removeCommand = new DeleteCommand(WorkbenchUtils.getWorkbenchWindow());
		removeCommand.run();
	}

	final void openEditors() {
		IStructuredSelection selection = this.getStructuredSelection();

		if (selection != null) {
			// The command is run once per selected element but receives no element, so three
			// selected objects mean three runs in the same selection context.
			for (int i = 0; i < selection.size(); i++) {
				final IHandlerService handlerService = this.getSite().getService(IHandlerService.class);
				try {
					handlerService.executeCommand("pl.peldelia.om.OpenViewCommand", null);
				} catch (Exception e) {
					logger.error("Error while execute command to starting the editor after doubleclick on the object", e);
					MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_errorstartingeditor_lblTitle,
							Messages.message_errorstartingeditor_lblMessage);
				}
			}
		}
	}

	/**
	 * Manage remove action
	 */
	private void updateDeleteAction() {
		// Get the action
		final IAction action = WorkbenchUtils.findAction("pl.peldelia.om.commands.edition.DeleteAction");
		// If the delete action is not found, nothing changes.
		if (action != null) {
			// Create the remove handler if missing
			if (removeHandler == null) {
				IWorkbenchWindow activeworkbenchWindow = this.getSite().getWorkbenchWindow();
				removeHandler = new DeleteCommand(activeworkbenchWindow);
			}
			// Actualize action
			((EditionDeleteAction) action).setRemoveHandler(removeHandler);
			((EditionDeleteAction) action).setActiveEditor(null);
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	/**
	 * Select specific object in all viewers
	 * 
	 * @param scriptObject
	 */
	public void selectObject(TreeObject scriptObject) {
		for (TreeViewer v : viewers.values()) {
			// Every viewer, hidden or not, gets the selection, and each setSelection notifies its
			// listeners.
			v.setSelection(new StructuredSelection(scriptObject));
		}
	}

	void setObjectType(ObjectType objectType) {
		this.objectType = objectType;

		for (Entry<ObjectType, TreeViewer> e : viewers.entrySet()) {
			// Exactly one tree is visible: the one whose key equals the new type.
			boolean visible = objectType == e.getKey();
			Tree tree = e.getValue().getTree();
			tree.setVisible(visible);
			GridData gridData = (GridData) tree.getLayoutData();
			// exclude takes hidden trees out of the grid layout so the visible one fills the
			// space. The layout call below applies this.
			gridData.exclude = !visible;
		}

		getCurrentViewer().refresh();
		getCurrentViewer().getTree().getParent().layout();
	}

	/**
	 * Gets the active treeviewer in navigation view
	 * 
	 * @return the current viewer
	 */
	public TreeViewer getCurrentViewer() {
		// Returns null until createPartControl has filled the map.
		return viewers.get(objectType);
	}

	/**
	 * Gets active object type of displayed viewer
	 * 
	 * @return object type
	 */
	public ObjectType getObjectType() {
		return this.objectType;
	}

	/**
	 * Selects structured selection
	 * 
	 * @return
	 */
	public IStructuredSelection getStructuredSelection() {
		// Only the visible tree's selection counts; selections left in hidden trees are ignored.
		return (IStructuredSelection) getCurrentViewer().getSelection();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Listeners are added to every viewer, so they also hear selection changes from hidden
		// trees.
		for (TreeViewer viewer : viewers.values()) {
			viewer.addSelectionChangedListener(listener);
		}
	}

	@Override
	public ISelection getSelection() {
		return getStructuredSelection();
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		for (TreeViewer viewer : viewers.values()) {
			viewer.removeSelectionChangedListener(listener);
		}
	}

	@Override
	public void setSelection(ISelection selection) {
		for (TreeViewer viewer : viewers.values()) {
			viewer.setSelection(selection);
		}
	}

	public boolean validateDrop(List<TreeObject> droppedObjects) {
		boolean hasIOs = false, hasLinks = false, hasDiagrams = false;

		// Each object is classified by the first branch it matches. A non-movable object stops the
		// check at once with a warning naming it. Objects that match no category do not affect the
		// mix rules.
		for (TreeObject o : droppedObjects) {
			if (!TreeObjectRules.isMovable(o)) {
				MessageDialogs.showWarning(this.getSite().getShell(), Messages.message_draganddrop_lblTitle,
						Messages.message_draganddrop_lblMessage + o.getName());
				return false;
			} else if (o.getType() == ObjectType.DIAGRAM) {
				hasDiagrams = true;
			} else if (o.isLink()) {
				hasLinks = true;
			} else if (o.getSpecificObject() instanceof AbstractInputOutput
					|| o.getType() == ObjectType.HARDWARE_PERIPHERY
					|| o.getType() == ObjectType.PROGRAMMABLE_PERIPHERY) {
				hasIOs = true;
			}
		}

		// Mixing categories is refused. For example, one link plus one diagram fails only the
		// third check. With all three categories, the IO-and-link message is shown. An empty list
		// returns true.
		if (hasIOs && hasLinks) {
			MessageDialogs.showWarning(this.getSite().getShell(), Messages.message_draganddrop_lblTitle,
					Messages.message_draganddrop_error_hasIOs_hasLinks);
			return false;
		}
		if (hasIOs && hasDiagrams) {
			MessageDialogs.showWarning(this.getSite().getShell(), Messages.message_draganddrop_lblTitle,
					Messages.message_draganddrop_error_hasIOs_hasDiagrams);
			return false;
		}
		if (hasLinks && hasDiagrams) {
			MessageDialogs.showWarning(this.getSite().getShell(), Messages.message_draganddrop_lblTitle,
					Messages.message_draganddrop_error_haslinks_hasDiagrams);
			return false;
		}
		return true;
	}
}
