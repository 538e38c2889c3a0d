package pl.peldelia.vb.editors;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action bar contributor of the page editor: the workbench's Undo, Redo and Delete run the active
 * page editor's actions.
 */
public class VisualEditorContributor extends ActionBarContributor {

	@Override
	protected void buildActions() {
		// the retargetable actions are the workbench's (ApplicationActionBarAdvisor)
	}

	@Override
	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.UNDO.getId());
		addGlobalActionKey(ActionFactory.REDO.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
	}
}
