/*
 * Opens the skin library in a non-blocking button-bar dialog, first making sure a "skins" folder
 * exists directly under the workspace root location.
 */
package pl.peldelia.om.commands.visual;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.customs.CommandDialogMode;
import pl.peldelia.om.ui.dialogs.ButtonBarDialog;
import pl.peldelia.vb.skins.SkinLibrary;

public class CreateSkinCommand extends ActionCommand {

	private final IWorkbenchWindow window;
	private static final Logger logger = Logger.getLogger(CreateSkinCommand.class);

	public CreateSkinCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.vb.createSkin");
		setText(Messages.toolbar_lblSkins);
		setToolTipText(Messages.toolbar_tooltipSkins);
		setIconPath("icons/toolbar/skins.png");
		this.window = window;
	}

	@Override
	public void run() {
		IPath skinsFolderPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("skins");
		// mkdir creates only that last folder; if it fails the error is only logged and the dialog
		// still opens.
		if (!skinsFolderPath.toFile().exists() && !skinsFolderPath.toFile().mkdir())
			logger.error("Error while creating directory to the skins.");

		 SkinLibrary library = new SkinLibrary();
		
		 ButtonBarDialog dialog = new ButtonBarDialog(window.getShell(), library , CommandDialogMode.HIDDEN_FEATURE_WINDOW);
    	 // Because the dialog does not block, open returns at once and the button changes below
    	 // apply to the dialog already on screen.
    	 dialog.setBlockOnOpen(false);

    	 dialog.create();
		 dialog.open();
		    
		 dialog.setButtonEnabled(16, false);
		 dialog.setButtonLabel(1, Messages.common_lblClose);
			
	}
	
	

}
