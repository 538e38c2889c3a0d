/*
 * Turns a drop on the navigation tree into one of two actions on the dragged tree objects.
 * validateDrop lets only text drops over a tree object through; performDrop splits the text into
 * ids, finds each dragged node with findDragged, checks it against the target with TreeObjectRules
 * and then hands the whole list to the view's own check. Pages go to movePages, which moves files
 * and tree nodes; everything else is linked by DropLinkObjectsCommand. Every accepted drop marks
 * the project tree unsaved.
 */
package pl.peldelia.om.dnd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.files.ProjectFileCommands;
import pl.peldelia.om.commands.general.DropLinkObjectsCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * Drop target of a navigation tree. The dragged text is the list of tree object ids ("4,7", see
 * the view's drag listener). Inputs, outputs and peripheries dropped on a container are linked
 * into it; pages dropped on another interface of the same resolution move there with their files.
 */
public class ViewerDropListener extends ViewerDropAdapter {
	private static final Logger logger = Logger.getLogger(ViewerDropListener.class);

	private final NavigationView view;

	public ViewerDropListener(TreeViewer viewer, NavigationView view) {
		super(viewer);
		this.view = view;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// A drop over empty space has no TreeObject target, so it is refused here.
		return target instanceof TreeObject && TextTransfer.getInstance().isSupportedType(transferType);
	}

	@Override
	public boolean performDrop(Object data) {
		final TreeObject target = (TreeObject) getCurrentTarget();
		if (target == null || !(data instanceof String))
			return false;
		final List<TreeObject> objects = new ArrayList<TreeObject>();
		// Each id is trimmed, so "4, 7" and "4,7" give the same two ids.
		for (String id : ((String) data).split(",")) {
			final TreeObject object = findDragged(Integer.valueOf(id.trim()));
			// A single unknown or unpastable object refuses the whole drop before anything is
			// linked or moved.
			if (object == null || !TreeObjectRules.canPasteInto(object, target))
				return false;
			objects.add(object);
		}
		if (objects.isEmpty() || !view.validateDrop(objects))
			return false;
		// The first object's type picks the branch for the whole list.
		if (objects.get(0).getType() == ObjectType.DIAGRAM)
			return movePages(objects, target);
		new DropLinkObjectsCommand(WorkbenchUtils.getWorkbenchWindow(), objects, target, view).run();
		TreeModel.getInstance().setTreeSaved(false);
		return true;
	}

	/**
	 * The dragged node: the selected one of that id (a link shares the id of its object), else the
	 * object itself.
	 */
	private TreeObject findDragged(Integer id) {
		// The elements of the view's selection are taken to be TreeObjects.
		for (Object selected : view.getStructuredSelection().toArray()) {
			if (id.equals(((TreeObject) selected).getId()))
				return (TreeObject) selected;
		}
		// This lookup may return null, and performDrop then refuses the drop.
		return TreeModel.getInstance().getTreeObjectById(id);
	}

	private boolean movePages(List<TreeObject> pages, TreeObject target) {
		// The target was accepted by canPasteInto for these pages, and its specific object is
		// taken to be an interface.
		final DiagramContainer targetInterface = (DiagramContainer) target.getSpecificObject();
		// Every page is checked before any is moved, so a resolution mismatch or a name clash
		// leaves all pages where they were. Example: with pages A and B, where B clashes with a
		// child of the target, a warning is shown and neither page moves.
		for (TreeObject page : pages) {
			final DiagramContainer source = (DiagramContainer) page.getParent().getSpecificObject();
			if (!source.getResolution().equals(targetInterface.getResolution())) {
				MessageDialogs.showError(view.getSite().getShell(), Messages.message_errorresolution_lblTitle,
						Messages.message_errorresolution_lblCantMoveSiteToInterface);
				return false;
			}
			if (target.hasChild(page.getName())) {
				MessageDialogs.showWarning(view.getSite().getShell(), Messages.message_draganddrop_lblTitle,
						Messages.message_draganddrop_lblMessage + page.getName());
				return false;
			}
		}
		final IProject project = TreeModel.getInstance().getProject();
		for (TreeObject page : pages) {
			final TreeObject sourceInterface = page.getParent();
			try {
				// The page's files are copied first. Then its diagram file moves from the source
				// interface's diagrams folder into the target's; the true argument creates the
				// destination folder if needed. A page whose diagram file does not exist skips the
				// move.
				ProjectFileCommands.copyPageFiles(page, target);
				final File pageFile = WorkbenchUtils.getProjectFile(project,
						PathResolver.getFilePath(DirType.DIAGRAMS, sourceInterface.getName(), page.getName()));
				if (pageFile.exists())
					FileUtils.moveFileToDirectory(pageFile, WorkbenchUtils.getProjectFile(project,
							PathResolver.resolvePath(DirType.DIAGRAMS, target.getName())), true);
			} catch (Exception e) {
				logger.error("Error while moving the files of the page " + page.getName(), e);
				// Earlier pages of this drop are already moved in the tree, so the tree is marked
				// unsaved and redrawn. When the first page fails, nothing has changed in the tree.
				if (page != pages.get(0)) {
					TreeModel.getInstance().setTreeSaved(false);
					view.refreshViewers(true, false);
				}
				MessageDialogs.showError(view.getSite().getShell(), Messages.message_errormovefile_lblTitle,
						Messages.message_errormovefile_lblMessage);
				return false;
			}
			// The tree node moves only after its files, so a failed file step leaves the page
			// under its old interface.
			sourceInterface.removeChild(page);
			target.addChild(page);
			// Both interfaces reindex their children, since each one gained or lost a page.
			VisualBuilderUtils.refreshVisualBuilderInterfaceChildsIndex(sourceInterface);
			VisualBuilderUtils.refreshVisualBuilderInterfaceChildsIndex(target);
			ScriptParameterTrees.markObject(page, true);
		}
		TreeModel.getInstance().setTreeSaved(false);
		view.refreshViewers(true, false);
		return true;
	}
}
