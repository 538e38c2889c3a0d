/*
 * Adds an application to a CLU through a toolbar action. When run, it shows a blocking selection
 * dialog; on OK, it builds an application instance from the chosen definition and name, and
 * attaches it to the chosen CLU's model and tree node. It then marks the new node, refreshes its
 * parent and opens a view for it. The dialog records its choices in a shared
 * InstallApplicationSelection object, which run reads only after the dialog returns.
 */
package pl.peldelia.om.commands.general;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.model.AppDefinition;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.customs.CommandDialogMode;
import pl.peldelia.om.ui.dialogs.ButtonBarDialog;
import pl.peldelia.om.ui.model.InstallApplicationSelection;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;

/**
 * Command for adding an application.
 */
public class InstallApplicationAction extends ActionCommand {
  
  /**
   * The window.
   */
  private final IWorkbenchWindow window;

  /**
   * Creates an application action.
   * 
   * @param window the window
   */
  public InstallApplicationAction(final IWorkbenchWindow window) {
    setEnabled(true);
    setId("pl.peldelia.om.installApplication");
    setText(Messages.toolbar_lblInstallApplication);
    setToolTipText(Messages.toolbar_tooltipInstallApplication);
    setIconPath("icons/toolbar/install_applications.png");
    this.window = window;
  }
  
  @Override
  public void run() {
	// The dialog fills this object, and its getters are read only after an OK result.
	final InstallApplicationSelection pushedButtons = new InstallApplicationSelection();
	final Shell shell = WorkbenchUtils.getWorkbenchWindow().getShell();
	final ButtonBarDialog dialog = new ButtonBarDialog(shell, pushedButtons, CommandDialogMode.HIDDEN_FEATURE_WINDOW);
	// The dialog is created before button 0 is relabelled, and block-on-open makes open wait until
	// the dialog closes, so the selection is complete when read.
	dialog.create();
	dialog.setButtonLabel(0, Messages.window_installapplication_btnLblInstall);
	dialog.setBlockOnOpen(true);
	// Any result other than Window.OK, such as cancel, leaves the model untouched.
	if (dialog.open() == Window.OK) {
	  addApplication(pushedButtons.getClu(), pushedButtons.getApplicationDefinition(), pushedButtons.getApplicationName());
	}
  }

  /**
   * Adds an application to the CLU.
   */
  private void addApplication(final CLU clu, final AppDefinition applicationSpecification, final String applicationName) {
	// The instance is linked to the CLU both ways before its tree node is created under the CLU's
	// tree object, which is looked up by CLU name.
	final ApplicationInstance application = new ApplicationInstance(applicationSpecification);
	application.setClu(clu);
	application.setName(applicationName);
	clu.addApplication(application);
	
	final TreeObject cluTreeObject = ObjectManagerModel.getInstance().getCluObjectByName(clu.getName());
	final TreeObject applicationTreeObject = ObjectManagerModel.getInstance().addApplicationToCLUObject(application, cluTreeObject);
	
	final NavigationView navigationView = WorkbenchUtils.getNavigationView();
	// The new node is marked, its parent is refreshed so it appears, and then a view for it is
	// opened in the navigation view's project.
	ScriptParameterTrees.markObject(applicationTreeObject, true);
	navigationView.refreshObject((Object) applicationTreeObject.getParent());
	OpenViewCommand.openView(applicationTreeObject, navigationView.getProject(), window);
  }
}
