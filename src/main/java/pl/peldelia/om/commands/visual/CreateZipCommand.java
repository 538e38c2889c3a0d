/*
 * Toolbar action that packs the selected interface into a zip beside its folder in the project and
 * tells the user where the archive was written. run() checks three things in order: an open
 * project, a selected DIAGRAM_CONTAINER node and at least one page under that node. It returns
 * silently when there is no project and shows an error dialog for the other two. The source folder
 * comes from PathResolver for DirType.INTERFACE, and the zip goes into that folder's parent. Any
 * exception from the export is logged and reported as a save error.
 */
package pl.peldelia.om.commands.visual;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.files.InterfaceArchive;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Creates the panel's archive of the selected interface in the project, beside the interface's
 * folder (interfaces/&lt;name&gt;.zip), where the mobile device takes it from.
 */
public class CreateZipCommand extends ActionCommand {

	private static final Logger logger = Logger.getLogger(CreateZipCommand.class);

	private final IWorkbenchWindow window;

	public CreateZipCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.createZip");
		setText(Messages.toolbar_lblSendFileInterfaceToMobileDevice);
		setToolTipText(Messages.toolbar_tooltipSendFileInterfaceToMobileDevice);
		setIconPath(IconImages.createZipIcon);
		this.window = window;
	}

	@Override
	public void run() {
		IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return;
		TreeObject dcObject = WorkbenchUtils.getSelectedObject(ObjectType.DIAGRAM_CONTAINER);
		if (dcObject == null) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errornoselectedobject_lblMessage);
			return;
		}
		// An interface without pages is refused before any file is touched, so no empty archive is
		// written.
		if (dcObject.getChildren().isEmpty()) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errorCantSendInterfaceWithoutAnyPages_errorMessage);
			return;
		}
		File interfaceDir = WorkbenchUtils.getProjectFile(project, PathResolver.resolvePath(DirType.INTERFACE, dcObject.getName()));
		// The parent of the interface folder is used so the archive sits beside the folder, not
		// inside it: for a folder interfaces/Main the file is interfaces/Main.zip.
		File zipFile = new File(interfaceDir.getParentFile(), dcObject.getName() + ".zip");
		try {
			InterfaceArchive.export(dcObject, interfaceDir, zipFile);
			MessageDialogs.showInformation(window.getShell(), Messages.window_createzipinterface_lblTitle,
					String.format(Messages.message_sendzipinterface_lblZipInterfaceWillBeCreated, zipFile.getPath()));
		} catch (Exception e) {
			logger.error("Error while creating the archive of the interface " + dcObject.getName(), e);
			MessageDialogs.showError(window.getShell(), Messages.message_errorsavinginterface_lblTitle, Messages.message_errorsavinginterface_lblMessage);
		}
	}
}
