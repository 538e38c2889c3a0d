/*
 * Opens the smart diagram editor on the root of the object tree when a project is open. A failure
 * to open the editor is only logged.
 */
package pl.peldelia.om.commands.general;

import org.apache.log4j.Logger;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Tools &gt; Smart diagram: opens the smart diagram of the open project's Object Manager.
 */
public class OpenSmartDiagramAction extends ActionCommand {
	public static final String EDITOR_ID = "pl.peldelia.om.smartdiagram.editors.SmartDiagramEditor";
	private static final Logger logger = Logger.getLogger(OpenSmartDiagramAction.class);

	private final IWorkbenchWindow window;

	public OpenSmartDiagramAction(IWorkbenchWindow window) {
		this.window = window;
		setId("pl.peldelia.om.openSmartDiagram");
		setText(Messages.menu_tools_lblSmartDiagram);
		setToolTipText(Messages.menu_tools_tooltipSmartDiagram);
		setIconPath(IconImages.smartDiagram16Icon);
	}

	@Override
	public void run() {
		// With no open project nothing is opened.
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		try {
			// The editor input wraps the root of the object tree, so the diagram covers the whole
			// project.
			window.getActivePage().openEditor(new TreeObjectEditorInput(TreeModel.getInstance().getObjectsRootTree()), EDITOR_ID);
		} catch (PartInitException e) {
			logger.error("Can't open the smart diagram", e);
		}
	}
}
