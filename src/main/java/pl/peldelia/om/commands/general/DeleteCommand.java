package pl.peldelia.om.commands.general;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.files.CluRemovalChecker;
import pl.peldelia.om.commands.files.FeatureUsages;
import pl.peldelia.om.dialogs.customs.MessageDialog;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.om.views.TrashView;

/**
 * Deletes the objects selected in the navigation view into the trash or, after
 * {@link #setPermanent(boolean)}, the objects selected in the trash for good. Nothing is deleted
 * while a script, an event or a page that stays refers to one of them.
 */
public class DeleteCommand extends Action {
	private static final Logger logger = Logger.getLogger(DeleteCommand.class);

	private final IWorkbenchWindow window;
	private boolean permanent;

	public DeleteCommand(IWorkbenchWindow window) {
		this.window = window;
		setId("pl.peldelia.om.removeObject");
		setText(Messages.toolbar_lblRemove);
		setToolTipText(Messages.toolbar_tooltipRemove);
		setImageDescriptor(IconImages.getPluginImageDescriptor(IconImages.deleteIcon));
	}

	/**
	 * @param permanent
	 *            true: the trash selection is deleted for good; false: the navigation selection
	 *            goes to the trash
	 */
	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}

	@Override
	public void run() {
		final List<TreeObject> objects = getSelectedObjects();
		if (objects.isEmpty())
			return;
		for (TreeObject object : objects) {
			if (!TreeObjectRules.isPersistable(object))
				return;
		}
		final String question = permanent ? Messages.message_confirmationdeleting_lblConfirmPermanentlyDeleteObjects
				: Messages.message_confirmationdeleting_lblConfirmDeleteObjects;
		if (new MessageDialog(window.getShell(), Messages.message_confirmationdeleting_lblTitle, question,
				Messages.common_lblYes, Messages.common_lblNo).open() != 0)
			return;
		final String references = findReferences(objects);
		if (!references.isEmpty()) {
			MessageDialogs.showError(window.getShell(), Messages.message_removingcanceled_lblTitle, references);
			return;
		}
		if (permanent)
			deletePermanently(objects);
		else
			moveToTrash(objects);
		TreeModel.getInstance().setTreeSaved(false);
		WorkbenchUtils.refreshViews(true);
		WorkbenchUtils.updateViewState();
	}

	/**
	 * Marks the objects removed; they show in the trash until restored or deleted for good.
	 */
	static void moveToTrash(List<TreeObject> objects) {
		for (TreeObject object : objects) {
			object.setRemoved(true);
			markClu(object);
		}
	}

	/**
	 * Marks the CLU the object lies under changed, so that the next send sends it.
	 */
	private static void markClu(TreeObject object) {
		final TreeObject clu = object.getParentWithObjectType(ObjectType.CLU);
		if (clu != null)
			ScriptParameterTrees.markObject(clu, true);
	}

	/**
	 * Takes the objects with all under them out of the project and closes their editors.
	 */
	private void deletePermanently(List<TreeObject> objects) {
		// By identity: a node's hash code follows its parent, which the removal changes.
		final Set<TreeObject> removed = Collections.newSetFromMap(new IdentityHashMap<TreeObject, Boolean>());
		for (TreeObject object : objects) {
			try {
				collect(object, removed);
				markClu(object);
				TreeModel.getInstance().removeObject(object);
			} catch (RuntimeException e) {
				logger.error("Error while removing the object " + object.getName(), e);
				MessageDialogs.showError(window.getShell(), Messages.message_failedremoveobject_lblTitle,
						Messages.message_failedremoveobject_lblMessage + object.getName());
			}
		}
		final IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		final List<IEditorReference> editors = new ArrayList<IEditorReference>();
		for (IEditorReference reference : page.getEditorReferences()) {
			try {
				if (reference.getEditorInput() instanceof TreeObjectEditorInput
						&& removed.contains(((TreeObjectEditorInput) reference.getEditorInput()).getTreeObject()))
					editors.add(reference);
			} catch (PartInitException e) {
				logger.warn("Can't read the input of an editor", e);
			}
		}
		page.closeEditors(editors.toArray(new IEditorReference[0]), false);
	}

	private static void collect(TreeObject object, Collection<TreeObject> objects) {
		objects.add(object);
		for (TreeObject child : object.getChildren())
			collect(child, objects);
	}

	/**
	 * @return the message of the first reference found from outside the objects to an input,
	 *         output, periphery, script or user feature among them, or "" when there is none
	 */
	static String findReferences(List<TreeObject> objects) {
		final List<TreeObject> nodes = new ArrayList<TreeObject>();
		for (TreeObject object : objects)
			collect(object, nodes);
		final Set<ISpecificTreeObject> removed = new HashSet<ISpecificTreeObject>();
		for (TreeObject node : nodes) {
			if (node.getSpecificObject() != null && !node.isLink())
				removed.add(node.getSpecificObject());
		}
		for (TreeObject node : nodes) {
			if (node.isLink())
				continue;
			String message = "";
			switch (node.getType()) {
			case INPUT:
			case OUTPUT:
			case UNKNOWN_IO:
			case HARDWARE_PERIPHERY:
			case PROGRAMMABLE_PERIPHERY:
			case SCRIPT:
				final CLU clu = ObjectManagerModel.getInstance().getParentCLU(node.getSpecificObject());
				if (clu != null)
					message = CluRemovalChecker.buildRemovalMessage(clu, node.getActualName(), removed, node);
				break;
			case CLU:
				final CLU owner = (CLU) node.getSpecificObject();
				for (DefinedFeature feature : owner.getDefinedFeaturesList()) {
					message = FeatureUsages.describeUsages(owner, feature.getName(), removed);
					if (!message.isEmpty())
						break;
				}
				break;
			default:
				break;
			}
			if (!message.isEmpty())
				return message;
		}
		return "";
	}

	private List<TreeObject> getSelectedObjects() {
		final List<TreeObject> objects = new ArrayList<TreeObject>();
		ISelection selection = null;
		if (permanent) {
			final IWorkbenchPage page = window.getActivePage();
			final IViewPart trash = page != null ? page.findView(TrashView.VIEW_ID) : null;
			if (trash != null)
				selection = trash.getSite().getSelectionProvider().getSelection();
		} else {
			final NavigationView view = WorkbenchUtils.getNavigationView();
			if (view != null)
				selection = view.getStructuredSelection();
		}
		if (selection instanceof IStructuredSelection) {
			for (Object object : ((IStructuredSelection) selection).toArray()) {
				if (object instanceof TreeObject)
					objects.add((TreeObject) object);
			}
		}
		return objects;
	}
}
