package pl.peldelia.om.commands.general;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.links.MoveLinkCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.PasteMode;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.views.NavigationView;

/**
 * Command for linking objects in the project tree (call from view).
 */
public class DropLinkObjectsCommand extends ActionCommand {
  
  /**
   * The shell for displaying error messages.
   */
  private final Shell shell;
  
  /**
   * List of objects to be linked.
   */
  private final List<TreeObject> objects;
  
  /**
   * Container where the objects will be linked.
   */
  private final TreeObject container;
  
  /**
   * Type of linking.
   */
  private PasteMode linkType;
  
  /**
   * The view from which the command was executed.
   */
  private final NavigationView view;
  
  /**
   * Creates <code>DropLinkObjectsCommand</code> object.
   * 
   * @param window the workbench window
   * @param objects objects to be linked
   * @param container container where objects will be linked
   * @param view the view from which the command was executed
   */
  public DropLinkObjectsCommand(final IWorkbenchWindow window, final List<TreeObject> objects, final TreeObject container, final NavigationView view) {
    this.objects = objects;
    this.container = container;
    this.view = view;
    shell = window.getShell();
  }
  
  @Override
  public void run() {
	// An empty drop does nothing and shows no message.
	if (objects.isEmpty()) {
	  return;
	}
	
	// If any dropped link already sits in a container with the target's name, the whole drop is
	// cancelled and nothing is linked. Containers are matched by name, not identity.
	for (final TreeObject object : objects) {
	  if (object.isLink() && object.getParent().getName().equals(container.getName())) {
		MessageDialogs.showWarning(shell, Messages.message_draganddrop_lblTitle,
			String.format(Messages.message_draganddrop_error_link_already_in_container, object.getName(), container.getName()));
		return;
	  }
	}
	
	// The paste mode of the first object decides for the whole list; any mode other than LINK ends
	// the drop silently.
	linkType = TreeObjectRules.getPasteMode(objects.get(0));
	if (linkType != PasteMode.LINK) {
	  return;
	}

	for (TreeObject object : objects) {
	  if (linkType == PasteMode.LINK) {
		// An existing link is moved away from its old container, detached, and then replaced by
		// the tree object with the same ID. A new link to that object is created below.
		if (object.isLink()) {
		  final String oldContainer = object.getParent().getName();
		  new MoveLinkCommand(oldContainer, container.getName(), object.getSpecificObject().getName(), shell).run();
		  object.getParent().removeChild(object);
		  object = TreeModel.getInstance().getTreeObjectById(object.getId());
		}
		object = ObjectManagerModel.getInstance().createLinkToObject(object);
	  }
	  
	  container.addChild(object);
	  // The view is refreshed after each object, not once at the end.
	  view.refreshViewers(true, false);
	}
  }
}
