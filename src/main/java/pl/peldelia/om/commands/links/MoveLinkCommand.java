/*
 * Moves one link between two containers that are looked up by name in the tree model singleton.
 * run resolves both containers and searches the source for a matching link. Only when both the
 * link and the target exist does it move the link and mark the tree unsaved; otherwise it shows a
 * warning with the object name appended.
 */
package pl.peldelia.om.commands.links;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;

/**
 * Moves the link to an object from one container to another, both given by name.
 */
public class MoveLinkCommand extends Action {
	private final String oldContainer;
	private final String newContainer;
	private final String objectName;
	private final Shell shell;

	/**
	 * @param objectName
	 *            the name of the object the link stands for
	 */
	public MoveLinkCommand(String oldContainer, String newContainer, String objectName, Shell shell) {
		this.oldContainer = oldContainer;
		this.newContainer = newContainer;
		this.objectName = objectName;
		this.shell = shell;
	}

	@Override
	public void run() {
		final TreeModel model = TreeModel.getInstance();
		final TreeObject source = model.getObjectByName(oldContainer, ObjectType.CONTAINER);
		final TreeObject target = model.getObjectByName(newContainer, ObjectType.CONTAINER);
		// findLink is tried only when the source exists, so a missing source, a missing link and a
		// missing target all end in the same warning with nothing changed.
		final TreeObject link = source != null ? findLink(source) : null;
		if (link == null || target == null) {
			MessageDialogs.showWarning(shell, Messages.message_draganddrop_lblTitle,
					Messages.message_draganddrop_lblMessage + objectName);
			return;
		}
		// The link is removed before it is added, so it never sits under both containers. Marking
		// the tree unsaved is what makes ProjectFiles.isDirty report a change and prompts a save.
		source.removeChild(link);
		target.addChild(link);
		model.setTreeSaved(false);
	}

	private TreeObject findLink(TreeObject container) {
		for (TreeObject child : container.getChildren()) {
			// Only the direct children are searched, matching on the actual name, and the first
			// matching link wins.
			if (child.isLink() && objectName.equals(child.getActualName()))
				return child;
		}
		return null;
	}
}
