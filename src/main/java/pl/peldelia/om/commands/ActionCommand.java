package pl.peldelia.om.commands;

import org.eclipse.jface.action.Action;

import pl.peldelia.om.utils.IconImages;

/**
 * Base of the tool bar and menu actions.
 */
public abstract class ActionCommand extends Action {

	/**
	 * Sets the action's icon from a bundle path such as "icons/toolbar/new_script.png".
	 */
	public void setIconPath(String path) {
		setImageDescriptor(IconImages.getPluginImageDescriptor(path));
	}

}
