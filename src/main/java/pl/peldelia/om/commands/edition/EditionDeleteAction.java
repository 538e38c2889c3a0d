package pl.peldelia.om.commands.edition;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.general.DeleteCommand;

/**
 * Edit &gt; Delete: deletes in the active graphical editor, or, while the navigation view is
 * active (no editor set), runs the navigation view's delete command.
 */
public class EditionDeleteAction extends Action {
	public static final String ID = "pl.peldelia.om.commands.edition.DeleteAction";

	private DeleteCommand removeHandler;
	private IEditorPart activeEditor;

	public EditionDeleteAction() {
		setId(ID);
		setText(Messages.common_lblDelete);
	}

	public void setRemoveHandler(DeleteCommand removeHandler) {
		this.removeHandler = removeHandler;
	}

	/**
	 * @param activeEditor
	 *            the editor whose selection is deleted, or null for the navigation view
	 */
	public void setActiveEditor(IEditorPart activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public void run() {
		if (activeEditor != null) {
			final ActionRegistry registry = activeEditor.getAdapter(ActionRegistry.class);
			final IAction delete = registry != null ? registry.getAction(ActionFactory.DELETE.getId()) : null;
			if (delete != null && delete.isEnabled())
				delete.run();
		} else if (removeHandler != null && removeHandler.isEnabled()) {
			removeHandler.run();
		}
	}
}
