/*
 * Toolbar action that opens the new-container dialog on the stored window's shell. Its id and
 * action definition id share one string, which ties the action to the command with that id.
 */
package pl.peldelia.om.commands.general;

import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.NewContainerDialog;

/**
 * Command adding a new container.
 */
public class NewContainerAction extends ActionCommand {
  
  /**
   * Workbench window.
   */
  private final IWorkbenchWindow window;
  
  /**
   * Creates add container action object.
   * 
   * @param window the window
   */
  public NewContainerAction(final IWorkbenchWindow window) {
	setEnabled(true);
	setId("pl.peldelia.om.newContainer");
	setActionDefinitionId("pl.peldelia.om.newContainer");
	setText(Messages.toolbar_lblNewContainer);
	setToolTipText(Messages.toolbar_tooltipNewContainer);
	setIconPath("icons/toolbar/container.png");
	this.window = window;
  }
  
  @Override
  public void run() {
	// run does nothing after the dialog returns.
	new NewContainerDialog(window.getShell()).open();
  }
}
