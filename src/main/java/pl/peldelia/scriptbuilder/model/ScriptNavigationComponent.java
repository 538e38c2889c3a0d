package pl.peldelia.scriptbuilder.model;

import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * A control drawn on the script canvas that is not a step of the script: it takes no connections
 * and is left out of the generated script.
 */
public abstract class ScriptNavigationComponent extends VisualBaseComponent {

	private static final long serialVersionUID = -1502633873154722960L;

	@Override
	public boolean updateCLUReferences(String oldName, String newName) {
		return false;
	}
}
