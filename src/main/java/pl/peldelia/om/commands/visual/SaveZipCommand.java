/*
 * Toolbar action that writes the selected interface as a zip archive to a path the user picks. It
 * needs an open project, a selected DIAGRAM_CONTAINER node and at least one page, and shows an
 * error when the selection or the pages are missing. InterfaceArchive builds the archive from the
 * interface's folder resolved for DirType.INTERFACE. Export failures are logged together with the
 * target path and reported to the user.
 */
package pl.peldelia.om.commands.visual;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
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
 * Saves the selected interface, packed as the panel's archive, to a file the user chooses.
 */
public class SaveZipCommand extends ActionCommand {

	private static final Logger logger = Logger.getLogger(SaveZipCommand.class);

	private final IWorkbenchWindow window;

	public SaveZipCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.saveZip");
		setText(Messages.toolbar_lblSaveFileInterface);
		setToolTipText(Messages.toolbar_tooltipSaveFileInterface);
		setIconPath(IconImages.sendZipIcon);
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
		// An interface without pages is refused before the file dialog opens.
		if (dcObject.getChildren().isEmpty()) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errorNoPagesInInterface_errorMessages);
			return;
		}
		// The save dialog is filtered to *.zip and prefilled with the interface name, for example
		// "Main.zip" for an interface called Main.
		FileDialog dialog = new FileDialog(window.getShell(), SWT.SAVE);
		dialog.setText(Messages.toolbar_tooltipSaveFileInterface);
		dialog.setFilterExtensions(new String[] { "*.zip" });
		dialog.setFileName(dcObject.getName() + ".zip");
		// With overwrite set, SWT asks the user to confirm before an existing file is chosen, so
		// the export may replace that file once confirmed.
		dialog.setOverwrite(true);
		String path = dialog.open();
		// FileDialog.open returns null when the user cancels, and then nothing is written.
		if (path == null)
			return;
		try {
			// Unlike the in-project archive, a successful save shows no message; only a failure
			// reaches the user.
			InterfaceArchive.export(dcObject, WorkbenchUtils.getProjectFile(project, PathResolver.resolvePath(DirType.INTERFACE, dcObject.getName())),
					new File(path));
		} catch (Exception e) {
			logger.error("Error while saving the interface " + dcObject.getName() + " to " + path, e);
			MessageDialogs.showError(window.getShell(), Messages.message_errorsavinginterface_lblTitle, Messages.message_errorsavinginterface_lblMessage);
		}
	}
}
