/*
 * Clones a whole visual interface, meaning a diagram container node and its page children, into a
 * new interface whose resolution and resolution name come from a dialog. run resolves the
 * selection to the container, clones it and builds a new tree root for the clone. It then clones
 * every page under that root, gives each cloned page the new beacon zone, creates the container on
 * disk and copies the image folder. Last, it saves the result with the project cipher key. The
 * clonedRoot field carries the new root between methods, so createInterfaceRoot must run before
 * cloneDiagramPage and copyInterfaceFiles.
 */
package pl.peldelia.om.commands.visual;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.dialogs.CloneInterfaceDialog;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.vb.autogenerator.VisualBuilderAutogenerator;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.properties.model.SkinProperties;

public class CloneInterfaceCommand extends ActionCommand {

	private final IWorkbenchWindow window;
	private static final Logger logger = Logger.getLogger(CloneInterfaceCommand.class);

	/**
	 * Set by run through createInterfaceRoot; cloneDiagramPage attaches pages to it and
	 * copyInterfaceFiles uses its name for the target image folder.
	 */
	private TreeObject clonedRoot;

	public CloneInterfaceCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.cloneInterface");
		setActionDefinitionId("pl.peldelia.om.cloneInterface");
		setText(Messages.message_clone_interface);
		setToolTipText(Messages.message_clone_interface);
		setIconPath("icons/vb/action16.png");
		this.window = window;
	}

	@Override
	public void run() {

		IProject project = TreeModel.getInstance().getProject();

		NavigationView navigationView = WorkbenchUtils.getNavigationView();
		
		TreeObject selectedInterface = null;
		if (!WorkbenchUtils.hasSelection())
		{
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_clone_interface_error);
			return;
		}

		TreeSelection treeSelection = (TreeSelection) navigationView.getSite().getSelectionProvider().getSelection();
		selectedInterface = (TreeObject) treeSelection.getFirstElement();
		// A selected page is swapped for its parent, so selecting either a page or its interface
		// clones the whole interface.
		if (selectedInterface.getSpecificObject() instanceof Diagram)
			selectedInterface = selectedInterface.getParent();

		DiagramContainer diagramContainer = (DiagramContainer) selectedInterface.getSpecificObject();
		CloneInterfaceDialog dialog = new CloneInterfaceDialog(window.getShell(), diagramContainer, selectedInterface.getName());
		int result = dialog.open();
		// A dialog return code of 1 ends the command before anything is cloned or added to the
		// tree.
		if (result == 1)
			return;

		// The chosen resolution and name go on the clone while diagramContainer keeps its own,
		// which copyInterfaceFiles later compares to decide whether to generate a background.
		DiagramContainer newInterfaceContainer = diagramContainer.clone();
		newInterfaceContainer.setResolution(dialog.getResolution());
		String captionLabel = dialog.getResolutionName();
		if (captionLabel == null){
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_clone_interface_error);
			return;
		}
		
		newInterfaceContainer.setResolutionName(captionLabel);
		// The root must exist before the page loop, because cloneDiagramPage reads the page
		// resolution from its container and attaches each page to it.
		clonedRoot = createInterfaceRoot(dialog.getInterfaceName(), newInterfaceContainer);
		navigationView.refreshObject((Object) TreeModel.getInstance().getVisualDiagramsRootTree());
		
		// Pages are cloned in the original order; the first failure logs the page name, shows an
		// error and stops the command, so saving is never reached.
		for (TreeObject child : selectedInterface.getChildren()) {
			try {
				cloneDiagramPage(child);
			} catch (Exception e) {
				logger.error(new StringBuilder("Error cloning page ").append(child.getName()).toString(), e);
				MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_clone_interface_error);
				return;
			}
		}
		
		// Runs after all pages exist so that every cloned page's main container takes the new
		// interface container's beacon zone.
		for (TreeObject interfasePageDiagramObject : clonedRoot.getChildren()) {
			Diagram diagram = (Diagram) interfasePageDiagramObject.getSpecificObject();
			diagram.getDiagram().getMainContainer().setBeaconZone(newInterfaceContainer.getBeaconZone());
			
		}
		
		try {
			// The disk container is created under the new root's name before images are copied
			// into the folder derived from that name; a workspace or I/O failure aborts before
			// saving.
			VisualBuilderUtils.createUniqueDiagramContainer(project, clonedRoot.getName());
			copyInterfaceFiles(project, selectedInterface, diagramContainer, newInterfaceContainer);
		} catch (CoreException | IOException e1) {
			
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_clone_interface_error);
			logger.error("Error creating interface files ", e1);
			return;						
		}

		InterfaceCloner.saveInterface(TreeModel.getInstance().getProjectProperties().getProjectCipherKey(), clonedRoot);
	}

	/**
	 * Copies the original interface's whole UI image folder to the folder resolved for the cloned
	 * root's name, both under the project location. If the resolution name changed, a default
	 * background is generated for the new resolution into that folder, and each cloned page whose
	 * main container skin is named "defaultBackground" is pointed at it; other pages keep their
	 * background.
	 */
	private void copyInterfaceFiles(IProject project, TreeObject origContainer, DiagramContainer origDiagramContainer,
			DiagramContainer diagramContainer) throws IOException {
		String oldInterfaceImagesPath = PathResolver.resolvePath(DirType.UI_IMAGES, origContainer.getName());
		String newInterfaceImagesPath = PathResolver.resolvePath(DirType.UI_IMAGES, clonedRoot.getName());

		FileUtils.copyDirectory(new File(project.getLocation().toString() + "/" + oldInterfaceImagesPath),
				new File(project.getLocation().toString() + "/" + newInterfaceImagesPath));

		if(!origDiagramContainer.getResolutionName().equals(diagramContainer.getResolutionName()))
		{
			logger.info("Changed resolution, adding defaultBackrounds if possible");
			String targetPath = PathResolver.resolvePath(DirType.UI_IMAGES, clonedRoot.getName());
			String bg = VisualBuilderAutogenerator.getInstance().generateDefaultBackground(diagramContainer.getAppSkinName(), diagramContainer.getResolution(), targetPath);
			for(TreeObject page : clonedRoot.getChildren()) {
				Diagram d = (Diagram) page.getSpecificObject();
				SkinProperties sp = d.getDiagram().getMainContainer().getSkin();
				if(sp != null && "defaultBackground".equals(sp.getSkinName())) {
					d.setBackgroundFileName(bg);
				}
			}
		}
	}

	/**
	 * The sequence is incremented before it is read so the node gets a fresh id; the node is
	 * marked dirty as unsaved and added both under the visual diagrams root and to the model's
	 * object registry.
	 */
	private TreeObject createInterfaceRoot(String visualInterfaceName, DiagramContainer diagramContainer) {
		TreeModel.getInstance().incrementSeqValue();
		TreeObject interfaceRootContainerTree = new TreeObject(Integer.valueOf(TreeModel.getInstance().getSeqValue()),
				visualInterfaceName, ObjectType.DIAGRAM_CONTAINER);

		interfaceRootContainerTree.setDirty(true);
		interfaceRootContainerTree.setSpecificObject(diagramContainer);
		TreeModel.getInstance().getVisualDiagramsRootTree().addChild(interfaceRootContainerTree);
		TreeModel.getInstance().addObject(interfaceRootContainerTree);

		return interfaceRootContainerTree;
	}

	// ///////////////////////////////////////////////
	// PAGE CLONE
	// //////////////////////////////////////////////

	private void cloneDiagramPage(TreeObject interfaceDiagram) throws CloneNotSupportedException {
		// The page node gets a fresh sequence id but keeps the original name, and its diagram is
		// cloned at the page resolution derived from the cloned container, which already holds the
		// dialog's resolution. The root's child index is refreshed after each page is added.
		DiagramContainer diagramContainer = (DiagramContainer) clonedRoot.getSpecificObject();

		TreeModel.getInstance().incrementSeqValue();
		TreeObject interfaceDiagramContainer = new TreeObject(Integer.valueOf(TreeModel.getInstance().getSeqValue()),
				interfaceDiagram.getName(), ObjectType.DIAGRAM);

		Dimension resolution = VisualBuilderUtils.getPageResolution(diagramContainer);

		Diagram newInterfaceDiagram = ((Diagram) interfaceDiagram.getSpecificObject()).clone(resolution);
		interfaceDiagramContainer.setSpecificObject(newInterfaceDiagram);
		clonedRoot.addChild(interfaceDiagramContainer);
		TreeModel.getInstance().addObject(interfaceDiagramContainer);
		VisualBuilderUtils.refreshVisualBuilderInterfaceChildsIndex(clonedRoot);
	}
}
