package pl.peldelia.om.commands.general;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

import pl.peldelia.om.editors.inputs.ObjectEditorInput;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.vb.editors.inputs.VisualEditorInput;

/**
 * Handler of the command pl.peldelia.om.OpenViewCommand: opens the editor of each object selected
 * in the active view. {@link #openView(TreeObject, IProject, IWorkbenchWindow)} opens one object's
 * editor for the commands that create objects.
 */
public class OpenViewCommand extends AbstractHandler {
	private static final Logger logger = Logger.getLogger(OpenViewCommand.class);

	public static final String LUA_EDITOR_ID = "pl.peldelia.om.editors.LuaScriptEditor";
	public static final String VISUAL_SCRIPT_EDITOR_ID = "pl.peldelia.scriptbuilder.editors.VisualScriptEditor";
	public static final String OBJECT_EDITOR_ID = "pl.peldelia.om.editors.ObjectEditor";
	public static final String PAGE_EDITOR_ID = "pl.peldelia.vb.editors.VisualEditor";

	@Override
	public Object execute(ExecutionEvent event) {
		final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		final ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (window == null || !(selection instanceof IStructuredSelection))
			return null;
		for (Object object : ((IStructuredSelection) selection).toArray()) {
			if (object instanceof TreeObject)
				openView((TreeObject) object, TreeModel.getInstance().getProject(), window);
		}
		return null;
	}

	/**
	 * Opens the object's editor, or brings it to the front when it is open: a script in the text
	 * or the visual script editor (a hand-written script is text), a page in the page editor, any
	 * other editable object (TreeObjectRules.isEditable) in the object editor. A link opens the
	 * object it stands for. An editor that cannot open is logged.
	 */
	public static void openView(TreeObject object, IProject project, IWorkbenchWindow window) {
		if (object == null || window == null || project == null || object.getId() == TreeModel.FAKE_TREE_OBJECT_ID)
			return;
		if (object.isLink()) {
			final TreeObject real = TreeModel.getInstance().getTreeObjectById(object.getId());
			if (real != null)
				object = real;
		}
		final IEditorInput input;
		final String editorId;
		switch (object.getType()) {
		case SCRIPT:
			if (((Script) object.getSpecificObject()).isManualEdit()) {
				input = new TreeObjectEditorInput(object);
				editorId = LUA_EDITOR_ID;
			} else {
				input = new ObjectEditorInput(object);
				editorId = VISUAL_SCRIPT_EDITOR_ID;
			}
			break;
		case DIAGRAM:
			input = new VisualEditorInput(object);
			editorId = PAGE_EDITOR_ID;
			break;
		default:
			if (!TreeObjectRules.isEditable(object) || TreeObjectRules.isAddAction(object))
				return;
			input = new ObjectEditorInput(object);
			editorId = OBJECT_EDITOR_ID;
			break;
		}
		final IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		try {
			page.openEditor(input, editorId);
		} catch (PartInitException e) {
			logger.error("Can't open the editor " + editorId + " of " + object.getName(), e);
		}
	}
}
