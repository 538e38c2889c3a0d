/*
 * Handles the new-script action: once a project is available it asks for a name and a target CLU
 * through CluOmlNameDialog, re-prompting until the name is non-empty and free. It then creates the
 * script under that CLU's script container, selects it in the navigation tree and opens it.
 * Cancelling any dialog ends the command without changes, and any exception is logged and reported
 * in an error dialog.
 */
package pl.peldelia.om.commands.scripts;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.general.OpenViewCommand;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.CluOmlNameDialog;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;

public class NewScriptCommand extends ActionCommand {
  private final IWorkbenchWindow window;
  private static Logger logger = Logger.getLogger(NewScriptCommand.class);
  
  public NewScriptCommand(IWorkbenchWindow window){
    setEnabled(true);
    setId("pl.peldelia.om.newScript");
    setActionDefinitionId("pl.peldelia.om.newScript");
    
    setText(Messages.toolbar_lblNewScript);
    setToolTipText(Messages.toolbar_tooltipNewScript);
    setIconPath("icons/toolbar/new_script.png");
    
    this.window = window;
  }
  
  @Override
  public void run() {
    NavigationView navigationView = WorkbenchUtils.getNavigationView();
    IProject project = WorkbenchUtils.getProject(window.getShell());
    if(project == null){
      return;
    }
    try {
      List<CLU> allCluList = null;
      // When the navigation view lists CLUs, the dialog offers only the CLU of the current
      // selection, climbing from a selected child to its CLU ancestor; otherwise every CLU is
      // offered.
      if(navigationView.getObjectType() == ObjectType.CLU){
        TreeObject treeObject = WorkbenchUtils.getSelectedObject(navigationView);
        if(treeObject.getType() != ObjectType.CLU){
          treeObject = treeObject.getParentWithObjectType(ObjectType.CLU);
        }
        allCluList = Collections.singletonList((CLU)treeObject.getSpecificObject());
      } else {
        allCluList = ObjectManagerModel.getInstance().getAllCluList(false);
      }
      
      CluOmlNameDialog cluOmlNameDialog = new CluOmlNameDialog(window.getShell(), allCluList, Messages.window_newscript_hdrGiveScriptName);
      int response = cluOmlNameDialog.open();
      if(response != Window.OK)
        return;
      String linkedName = cluOmlNameDialog.getObjectName();
      
      // Each retry opens a fresh dialog with the same header; the loop ends only on a non-empty
      // name or a cancel.
      while(NameValidator.isNameEmpty(linkedName)){
        cluOmlNameDialog = new CluOmlNameDialog(window.getShell(), allCluList, Messages.window_newscript_hdrGiveScriptName);
        response = cluOmlNameDialog.open();
        if(response != Window.OK){
          return;
        }
        linkedName = cluOmlNameDialog.getObjectName();
      }
      CLU selectedClu = cluOmlNameDialog.getSelectedClu();
      String scriptOrfeatureName = linkedName;
      
      // A name must be free for the chosen CLU according to NameValidator and unused by any tree
      // object. The message shown follows the last rule that applies: the generic "exists" text,
      // replaced by the Polish-letter warning, replaced in turn by the disallowed-character text
      // when the name is not an ASCII identifier starting with a letter or underscore.
      while(!NameValidator.isNameAvailable(selectedClu, null, scriptOrfeatureName) || TreeModel.getInstance().getObjectByName(scriptOrfeatureName) != null){
        String specialChars = "\\w*[żźćńółęąśŻŹĆĄŚĘŁÓŃ]+\\w*";
        
        String msgLabel = Messages.message_scriptorfeatureexist_lblMessage;
        if(scriptOrfeatureName.matches(specialChars)){
          msgLabel = Messages.message_warningNameCantHavePolischChar_warningMessage;
        }
        if(!scriptOrfeatureName.matches("^[A-Za-z_][A-Za-z0-9_]*")){
          msgLabel = Messages.common_lblDisallowedCharInName;
        }
        cluOmlNameDialog = new CluOmlNameDialog(window.getShell(),allCluList, msgLabel);
        response = cluOmlNameDialog.open();
        if(response != Window.OK){
          return;
        }
        scriptOrfeatureName = cluOmlNameDialog.getObjectName();
        // The CLU is read again as well, since the user may pick another one in the new dialog.
        selectedClu = cluOmlNameDialog.getSelectedClu();
      }
      
      // Looks up the chosen CLU's tree node by name and takes its first script container as the
      // parent of the new script.
      TreeObject treeObject = TreeModel.getInstance()
              .getObjectByName(selectedClu.getName(), ObjectType.CLU)
              .getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
      
      TreeObject newTreeObject = ObjectManagerModel.getInstance().createScript(scriptOrfeatureName, selectedClu, treeObject);
      // Refreshes the container so the viewer shows the new child, then selects it and opens it in
      // its view.
      navigationView.refreshObject((Object) treeObject);
      TreeSelectionUtils.select(newTreeObject, true);
      
      OpenViewCommand.openView(newTreeObject, project, window);
    } catch (Exception ex){
      logger.error("Error while creating file on disk", ex);
      MessageDialogs.showError(window.getShell(), Messages.common_lblCreateFileError, Messages.common_lblCreateFileErrorMsg);
    }
  }
  
}
