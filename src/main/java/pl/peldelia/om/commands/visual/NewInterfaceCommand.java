/*
 * Toolbar action that asks the user for an interface name, creates the interface's folders under
 * that name, and only then adds the interface node to the tree and selects it. The name dialog
 * checks each entry with a function that returns an error message, or null for an acceptable name.
 * A failure while creating the folders is logged and reported, and no node is added in that case.
 */
package pl.peldelia.om.commands.visual;

import java.util.EnumSet;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * Creates a new, empty interface of the visual builder under a name the user gives, with its
 * folders in the project.
 */
public class NewInterfaceCommand extends ActionCommand {

	private static final Logger logger = Logger.getLogger(NewInterfaceCommand.class);

	private final IWorkbenchWindow window;

	public NewInterfaceCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.vb.newVisualDiagramContainer");
		setText(Messages.toolbar_lblAddInterface);
		setToolTipText(Messages.toolbar_tooltipAddInterface);
		setIconPath(IconImages.diagramContainerIcon);
		this.window = window;
	}

	@Override
	public void run() {
		IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return;
		// The checks run in order and the first one that fails gives the message: empty text, then
		// a name that is not an identifier ("2nd page" fails on the leading digit and the space),
		// then a name another interface has in any letter case, so "Main" is refused when "main"
		// exists.
		String name = WorkbenchUtils.askForName(Messages.window_newvisualdiagramcontainer_hdrNewInterface,
				Messages.window_mobileinterface_hdrInterfaceName, "",
				text -> text.isEmpty() ? Messages.message_common_lblNoNameInterface
						: !NameValidator.isIdentifier(text) ? Messages.common_lblDisallowedCharInName
						: VisualBuilderUtils.getVisualBuilderInterfaceByNameIgnoreCase(text) != null ? Messages.common_lblErrorExistingNameObject
						: null);
		// A null name ends the action without creating anything.
		if (name == null)
			return;
		try {
			VisualBuilderUtils.createUniqueDiagramContainer(project, name);
		} catch (Exception e) {
			logger.error("Error while creating the folders of the interface " + name, e);
			MessageDialogs.showError(window.getShell(), Messages.common_lblCreateFileError, Messages.common_lblCreateFileErrorMsg);
			return;
		}
		// The node is created only after the folders exist, so a folder failure leaves the tree
		// unchanged.
		TreeObject dcObject = VisualBuilderUtils.createVisualBuilderInterface(name);
		WorkbenchUtils.setDirty(true);
		WorkbenchUtils.refreshNavigation(TreeModel.getInstance().getVisualDiagramsRootTree(), EnumSet.of(ObjectType.VISUAL_BUILDER));
		TreeSelectionUtils.select(dcObject, true);
	}
}
