package pl.peldelia.om.commands.general;

import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.AboutDialog;

/**
 * Command for opening About dialog.
 */
public class AboutAction extends ActionCommand {
  
  /**
   * The Workbench window.
   */
  private final IWorkbenchWindow window;
  
  /**
   * Creates a <code>AboutAction</code> object.
   * 
   * @param window application window
   */
  public AboutAction(final IWorkbenchWindow window) {
	setEnabled(true);
	setId("pl.peldelia.om.openAbout");
	setText(Messages.menu_lblAboutProgram);
	this.window = window;
  }

  @Override
  public void run() {
	// Nothing happens after the dialog closes; its result is not used.
	new AboutDialog(window.getShell()).open();
  }
}
