package pl.peldelia.scriptbuilder.tools;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.CreationTool;

import pl.peldelia.scriptbuilder.model.ScriptNavigationComponent;
import pl.peldelia.visual.base.dnd.TemplateDropTargetListener;

/**
 * Creation tool of the script palette. The factory comes as the tool property
 * CreationTool.PROPERTY_CREATION_FACTORY. A node placed with the tool is handled as a dropped one:
 * its edit part gets the "reqCreate" request (the properties dialog) and a step placed right after
 * a condition is connected to it.
 */
public class ScriptCreationTool extends CreationTool {

	public ScriptCreationTool() {
		super();
	}

	@Override
	protected void performCreation(int button) {
		EditPartViewer viewer = getCurrentViewer();
		super.performCreation(button);
		Object created = getCreateRequest().getNewObject();
		Object part = created != null ? viewer.getEditPartRegistry().get(created) : null;
		if (part instanceof EditPart) {
			((EditPart) part).performRequest(new Request("reqCreate"));
			// Navigation components are never connected (and a diagram may hold no second step).
			if (!(created instanceof ScriptNavigationComponent)) {
				TemplateDropTargetListener.connectConditionToTarget((EditPart) part);
			}
		}
	}
}
