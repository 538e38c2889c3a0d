/*
 * Eclipse view that shows the trash as a multi-select tree, with a three-item context menu, key
 * bindings and double-click to open, restore or permanently delete the selected objects.
 * selectionChanged enables each menu item only when the whole selection allows it. The action
 * methods read the site's selection provider, which createPartControl sets to the tree viewer. The
 * adapter factory registered when the control is built is unregistered in dispose.
 */
package pl.peldelia.om.views;

import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

import pl.peldelia.Messages;
import pl.peldelia.om.adapters.WorkbenchAdapterFactory;
import pl.peldelia.om.providers.TreeContentProvider;
import pl.peldelia.om.commands.files.ShortcutLabels;
import pl.peldelia.om.commands.general.DeleteCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.controls.ControlDragSupport;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

public class TrashView extends ViewPart implements IDoubleClickListener, ISelectionChangedListener {
	/**
	 * Loaded once, on first use, and shared by all instances because it is static.
	 */
	private static Image trashImage = null;

	private static Logger logger = Logger.getLogger(TrashView.class);
	public static final String VIEW_ID = "pl.peldelia.om.trashView"; //$NON-NLS-1$

	@Override
	public String getPartName() {
		return Messages.tree_trash_tabName;
	}

	@Override
	public void setTitleImage(Image newImage) {
		// The argument is ignored, so the title image is always the trash icon.
		if (trashImage == null)
			trashImage = IconImages.getImage("icons/om/trash_full.png");
		super.setTitleImage(trashImage);
	}

	private TreeViewer treeViewer;

	/**
	 * Registered for TreeObject in createPartControl and unregistered in dispose; both calls must
	 * use this same instance.
	 */
	private final IAdapterFactory adapterFactory = new WorkbenchAdapterFactory();

	/**
	 * The constructor.
	 */
	public TrashView() {
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		setPartName(Messages.tree_tabName);
		treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		Platform.getAdapterManager().registerAdapters(adapterFactory, TreeObject.class);

		treeViewer.setContentProvider(new TreeContentProvider(true));
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.setInput(TreeModel.getInstance().getRootTree());
		// The action methods below read the selection through this provider, so it must be set
		// before any of them can run.
		getSite().setSelectionProvider(treeViewer);

		// register listener reacting on double click
		treeViewer.addDoubleClickListener(this);

		treeViewer.addSelectionChangedListener(this);

		treeViewer.getControl().addKeyListener(new TrashKeyListener(this));

		createContextMenu(null);
		new ControlDragSupport(treeViewer.getControl());
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// An empty selection returns early, which leaves the menu items as the previous selection
		// set them.
		TreeObject selectedElement = (TreeObject) ((StructuredSelection) event.getSelection()).getFirstElement();
		if (selectedElement == null)
			return;

		// All three items start enabled and the loop below only disables them, so a single
		// blocking object disables an item for the whole selection.
		contextMenu.getItem(OPEN_INDEX).setEnabled(true);
		contextMenu.getItem(DELETE_INDEX).setEnabled(true);
		contextMenu.getItem(RESTORE_INDEX).setEnabled(true);

		//////////////////////////////////////////////////////////////////////////////////
		// jak mamy chocia¿ jeden obiekt, który nie mo¿na edytowaæ to nie mo¿na u¿yc OPEN
		//////////////////////////////////////////////////////////////////////////////////
		for (Object obj : ((IStructuredSelection) event.getSelection()).toArray()) {
			TreeObject elt = (TreeObject) obj;
			boolean isEditable = TreeObjectRules.isEditable(elt);
			// Objects of these types never enable Open from the trash, whatever isEditable
			// returns.
			if (elt.getType() == ObjectType.SCRIPT || elt.getType() == ObjectType.DIAGRAM_CONTAINER
					|| elt.getType() == ObjectType.DIAGRAM)
				isEditable = false;
			if (!isEditable)
				contextMenu.getItem(OPEN_INDEX).setEnabled(false);
			// Delete and Restore require every selected object to be marked removed; for example,
			// one removed object together with one live object disables both.
			if (!elt.isRemoved()) {
				contextMenu.getItem(DELETE_INDEX).setEnabled(false);
				contextMenu.getItem(RESTORE_INDEX).setEnabled(false);
			}
		}
	}

	@Override
	public void doubleClick(final DoubleClickEvent event) {
		openSelection();
	}

	@Override
	public void setFocus() {
		// Focusing the trash deactivates the navigation view and refreshes it, then expands every
		// node of the trash tree.
		NavigationView nav = WorkbenchUtils.getNavigationView();
		nav.setActive(false);
		treeViewer.getControl().setFocus();
		WorkbenchUtils.updateViewState();
		nav.refreshAll();
		treeViewer.expandAll();
	}

	/**
	 * Deletes permanently, but only when every selected object is already marked removed; a single
	 * live object makes the method return without deleting anything.
	 */
	final void deleteSelection() {
		ISelection slsct = getSite().getSelectionProvider().getSelection();
		if (slsct != null && slsct instanceof IStructuredSelection) {
			for (Object tobj : ((IStructuredSelection) slsct).toArray()) {
				if (((TreeObject) tobj).isRemoved() == false)
					return;
			}
		}

		DeleteCommand jh = new DeleteCommand(WorkbenchUtils.getWorkbenchWindow());
		jh.setPermanent(true);
		jh.run();
	}

	final void openSelection() {
		ISelection slsct = getSite().getSelectionProvider().getSelection();
		if (slsct != null && slsct instanceof IStructuredSelection) {
			// The open command is executed once per selected element, with no parameters; a
			// failure is logged and shown in an error dialog, and the loop then goes on to the
			// next element.
			for (int g = 0; g < ((IStructuredSelection) slsct).size(); g++) {

				IHandlerService handlerService = getSite().getService(IHandlerService.class);
				try {
					handlerService.executeCommand("pl.peldelia.om.OpenViewCommand", null);
				} catch (Exception ex) {
					logger.error("Error while execute command to starting the editor after doubleclick on the object in trash", ex);
					MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_errorstartingeditor_lblTitle,
							Messages.message_errorstartingeditor_lblTrash);
				}
			}
		}
	}

	final void restoreSelection() {
		ISelection slsct = getSite().getSelectionProvider().getSelection();
		if (slsct != null && slsct instanceof IStructuredSelection) {
			for (Object tobj : ((IStructuredSelection) slsct).toArray()) {
				TreeObject object = (TreeObject) tobj;
				// Each selected object has its removed flag cleared and is then passed to
				// ScriptParameterTrees.updateObject with true.
				object.setRemoved(false);

				ScriptParameterTrees.updateObject(object, true);
			}
		}
		// These run after the loop even when nothing was restored, so the model is flagged unsaved
		// and the views are refreshed on every call.
		TreeModel.getInstance().setTreeSaved(false);
		WorkbenchUtils.refreshViews(true);
	}

	private Menu contextMenu;
	/**
	 * These indices must match the order in which createContextMenu adds the items, because
	 * selectionChanged addresses the items by position.
	 */
	private static final int OPEN_INDEX = 0;
	private static final int RESTORE_INDEX = 1;
	private static final int DELETE_INDEX = 2;

	/**
	 * Adds the open, restore and delete items in index order, each labelled with its text and
	 * shortcut separated by tabs, and attaches the menu to the tree.
	 */
	private void createContextMenu(Set<String> allProjectsBefore) {

		contextMenu = new Menu(treeViewer.getControl());

		MenuItem openItem = new MenuItem(contextMenu, SWT.PUSH);
		openItem.setText(Messages.common_lblOpen + "\t\t" + ShortcutLabels.OPEN_IN); // OPEN_INDEX
		openItem.addSelectionListener(new OpenTrashListener(this));


		MenuItem restoreItem = new MenuItem(contextMenu, SWT.PUSH);
		restoreItem.setText(Messages.tree_trash_rmc_lblRestore + "\t\t" + ShortcutLabels.RESTORE); // RESTORE_INDEX
		restoreItem.addSelectionListener(new RestoreTrashListener(this));

		MenuItem deleteItem = new MenuItem(contextMenu, SWT.PUSH);
		deleteItem.setText(Messages.tree_trash_rmc_lblRemovePermanently + "\t\t" + ShortcutLabels.DELETE + " (Del)"); // DELETE_INDEX
		deleteItem.addSelectionListener(new DeleteTrashListener(this));


		treeViewer.getTree().setMenu(contextMenu);
	}

	public void refresh() {
		treeViewer.refresh();
	}

	/**
	 * Sprawdza czy kosz jest pusty.
	 *
	 * @return true jeśli pusty false w przeciwnym wypadku.
	 */
	public boolean isEmpty() {
		// getItemCount counts only top-level items, so the trash is reported empty when the tree
		// shows no root items.
		if (treeViewer.getTree().getItemCount() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Odświeża zawartość drzewa.
	 */
	public void reloadInput() {
		// Setting the input again rebuilds the viewer from the model's current root, while refresh
		// keeps the existing input.
		treeViewer.setInput(TreeModel.getInstance().getRootTree());
	}

	@Override
	public void dispose() {
		// Removes the adapter registration made in createPartControl before the part itself is
		// disposed.
		Platform.getAdapterManager().unregisterAdapters(adapterFactory, TreeObject.class);
		super.dispose();
	}
}
