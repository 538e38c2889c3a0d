/*
 * Toolbar action that builds a new interface and fills it with pages generated for the selected
 * CLU or container. For any other selection, or none, it falls back to the whole objects tree. It
 * creates a uniquely named interface first, then asks VisualBuilderAutogenerator for pages, whose
 * images go under the UI_IMAGES path of that name. If no pages come out or anything throws, the
 * new node is removed again. On success the interface is marked changed and selected.
 */
package pl.peldelia.om.commands.visual;

import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;
import pl.peldelia.vb.autogenerator.VisualBuilderAutogenerator;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * Generates a new interface whose pages control the CLU objects of the selected CLU or container,
 * or of the whole project (Object Manager, Visual Builder or nothing selected).
 */
public class GenerateGuiCommand extends ActionCommand {

	private static final Logger logger = Logger.getLogger(GenerateGuiCommand.class);

	private final IWorkbenchWindow window;

	public GenerateGuiCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.generateGUI");
		setText(Messages.toolbar_lblGenerateGUI);
		setToolTipText(Messages.window_generatorgui_lblTitle);
		setIconPath(IconImages.guiIcon);
		this.window = window;
	}

	@Override
	public void run() {
		IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return;
		TreeObject source = WorkbenchUtils.getSelectedObject();
		// Only CLU and CONTAINER nodes narrow the source; a page, script or any other node falls
		// back to the root of the objects tree.
		if (source == null || (source.getType() != ObjectType.CLU && source.getType() != ObjectType.CONTAINER))
			source = TreeModel.getInstance().getObjectsRootTree();
		// Declared before the try so the catch can remove a node that was created before the
		// failure.
		TreeObject dcObject = null;
		try {
			String name = VisualBuilderUtils.createUniqueDiagramContainer(project);
			dcObject = VisualBuilderUtils.createVisualBuilderInterface(name);
			List<TreeObject> pages = VisualBuilderAutogenerator.getInstance().generatePages(dcObject, source,
					PathResolver.resolvePath(DirType.UI_IMAGES, name));
			// With nothing to generate, the freshly created interface is taken out of the tree so
			// no empty interface is left behind.
			if (pages.isEmpty()) {
				TreeModel.getInstance().removeObject(dcObject);
				MessageDialogs.showInformation(window.getShell(), Messages.message_noselectedautogenerateobjects_lblTitle,
						Messages.message_noselectedautogenerateobjects_lblMessage);
				return;
			}
		} catch (Exception e) {
			logger.error("Error while generating the interface for " + source.getName(), e);
			// dcObject is still null when creating the name or the interface threw, and then there
			// is no node to remove.
			if (dcObject != null)
				TreeModel.getInstance().removeObject(dcObject);
			MessageDialogs.showError(window.getShell(), Messages.window_generatorgui_lblTitle, Messages.message_errorgeneratorgui_lblMessage);
			return;
		} finally {
			// The finally block also runs after the returns in the try and the catch, so the
			// navigation shows a removal as well as an addition.
			WorkbenchUtils.refreshNavigation(TreeModel.getInstance().getVisualDiagramsRootTree(), EnumSet.of(ObjectType.VISUAL_BUILDER));
		}
		// Reached only after pages were generated; every failing path returned above, so dcObject
		// is not null here.
		dcObject.setDirty(true);
		WorkbenchUtils.setDirty(true);
		TreeSelectionUtils.select(dcObject, true);
	}
}
