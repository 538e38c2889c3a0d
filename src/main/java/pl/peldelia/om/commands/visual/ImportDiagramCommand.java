/*
 * Imports one serialized page diagram from a .vd file into the interface holding the current
 * navigation selection. run picks the file and deserializes it through a stream restricted by
 * isAllowedClass. It refuses the page unless its size equals the interface's page resolution, then
 * asks again for a name while the name is taken, creates the page node and swaps in the loaded
 * diagram. copyDiagramResources then copies the images the page refers to into the interface's
 * image folder and rewrites the references.
 */
package pl.peldelia.om.commands.visual;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.EnumSet;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.general.OpenViewCommand;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ImageLabel;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class ImportDiagramCommand extends ActionCommand {

	private final IWorkbenchWindow window;
	private static final Logger logger = Logger.getLogger(ImportDiagramCommand.class);

	public ImportDiagramCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.vb.addVisualDiagram");
		setText(Messages.toolbar_lblImportPage);
		setToolTipText(Messages.toolbar_tooltipImportPage);
		setIconPath("icons/toolbar/import_diagram.png");
		this.window = window;
	}

	@Override
	public void run() {
		NavigationView navigationView = WorkbenchUtils.getNavigationView();
		IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return;
		
		try {
			TreeObject visualInterfacesTree = WorkbenchUtils.getSelectedObject(navigationView);
			// A selection that is not an interface is walked up to its nearest interface ancestor;
			// when there is none the command does nothing.
			if (visualInterfacesTree.getType() != ObjectType.DIAGRAM_CONTAINER)
				visualInterfacesTree = visualInterfacesTree.getParentWithObjectType(ObjectType.DIAGRAM_CONTAINER);
		
			if (visualInterfacesTree != null) {
				File file = WorkbenchUtils.chooseFile(window.getShell(), Messages.window_addvisualdiagram_hdrChoosePage, "*.vd");							
				if(file != null) {
					ObjectInputStream ois = null;
					VisualPageDiagram diagram;
					try {
						// Both hooks check names with isAllowedClass before any class is resolved;
						// a rejected name raises InvalidClassException, which the catch below
						// reports as an unreadable file.
						ois = new ObjectInputStream(FileUtils.openInputStream(file)) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								if (!isAllowedClass(desc.getName()))
									throw new InvalidClassException(desc.getName(), "Class not allowed in diagram file");
								return super.resolveClass(desc);
							}

							@Override
							protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
								for (String name : interfaces)
									if (!isAllowedClass(name))
										throw new InvalidClassException(name, "Class not allowed in diagram file");
								return super.resolveProxyClass(interfaces);
							}
						};
						// A file holding some other top-level object fails this cast and ends in
						// the same error dialog.
						diagram = (VisualPageDiagram) ois.readObject();
					} catch (Exception e) {
						logger.warn("Error while loading diagram from this file.", e);
						MessageDialogs.showError(window.getShell(),
								Messages.message_errorreadfile_lblTitle,
								Messages.message_errorreadfile_lblErrorReadFileDiagram);							
						return;
					} finally {
						try {
							if (ois != null)
								ois.close();
						} catch (IOException e) {
							logger.warn("Error while closing ObjectInputStream after adding VisualDiagram form disk", e);
						}
					}
					
					DiagramContainer dc = (DiagramContainer) visualInterfacesTree.getSpecificObject();
					// Page size must match exactly, so, for example, an 800x480 page is refused by
					// a 1024x600 interface.
					if (!diagram.getSize().equals(VisualBuilderUtils.getPageResolution(dc)))
					{ 
						logger.warn("Resolution doesn't match to the interface. File resolution : " + diagram.getSize().width + "x" + diagram.getSize().height);						
						MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
								Messages.message_errorresolution_lblTitle,
								Messages.message_errorresolution_lblMessage);						
						return;
					}					
	
					
					// The name starts as the file name with extension, such as page.vd; while the
					// interface already has such a child the user is asked again, and cancelling
					// (null) ends the import.
					String string = file.getName();
					do {
						if (visualInterfacesTree.hasChild(string)) {
							string = WorkbenchUtils.askForText(Messages.window_addvisualdiagram_hdrNewPageName, 
									Messages.window_addvisualdiagram_hdrPageWithTheSameNameExists, null);								
							
							if (string == null)
								return;
						}
						else
							break;
					}
					while (true);
					
					// The page node is created first and its diagram then replaced by the loaded
					// one, so the resource copy works on the loaded components.
					TreeObject diagramTree = VisualBuilderUtils.createVisualBuilderPageDiagram(string, visualInterfacesTree, null);
					VisualPageDiagram visualPageDiagram = diagram;
					((Diagram) diagramTree.getSpecificObject()).setDiagram(visualPageDiagram);
					copyDiagramResources(file.getPath(), diagramTree);
					navigationView.refreshObject((Object) visualInterfacesTree);
					
					OpenViewCommand.openView(diagramTree, project, window);
					WorkbenchUtils.refreshNavigation(visualInterfacesTree.getParent(), EnumSet.of(ObjectType.DIAGRAM_CONTAINER));
										
				}
			}
		} catch (Exception e) {
			logger.error("Error while creating file on disk", e);
			MessageDialogs.showError(window.getShell(),
					Messages.common_lblCreateFileError,
					Messages.common_lblCreateFileErrorMsg);					
		}		
	}
	
	/**
	 * Accepts a descriptor name when, after stripping one "[" per array dimension, it is a
	 * one-letter primitive code or an object type under one of five package prefixes. For "[[I"
	 * stripping leaves "I", which passes; "[Ljava.lang.String;" becomes "Ljava.lang.String;", the
	 * L and ; are cut, and java.lang. matches.
	 */
	private static boolean isAllowedClass(String name) {
		String n = name;
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() == 1)
			return true;
		if (n.startsWith("L") && n.endsWith(";"))
			n = n.substring(1, n.length() - 1);
		return n.startsWith("pl.peldelia.") || n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith("java.awt.") || n.startsWith("org.eclipse.");
	}

	/**
	 * Returns false when the images folder is missing or any referenced file was missing or failed
	 * to copy; the remaining files are still processed after such a failure.
	 */
	private boolean copyDiagramResources(String filePath, TreeObject pageDiagram) 
	{
		boolean result = true;
		IProject project = WorkbenchUtils.getProject(window.getShell());
		
		IFolder fm = project.getFolder(PathResolver.resolvePath(DirType.DIAGRAMS, pageDiagram.getParent().getName()));
		fm.getRawLocation().append(pageDiagram.getName());
		
		VisualPageDiagram visualPageDiagram = ((Diagram) pageDiagram.getSpecificObject()).getDiagram();
		
		File file = new File(filePath);
		// The images folder sits two levels up: for /a/b/c/page.vd, getParentFile is /a/b/c, its
		// parent is /a/b, giving /a/b/ui/images.
		String pathToImages = file.getParentFile().getParent() + '/' + "ui/images";
		file = new File(pathToImages);
		if (!file.exists()) {
			logger.error("Can't find directory of images used by the inserted page.");
			return false;
		}					

		String targetPath = PathResolver.resolvePath(DirType.UI_IMAGES, pageDiagram.getParent().getName());
		
		//Z ImageLabel oraz Container musze wyciagnac pliki obrazow ze ścieżki 
		for(VisualBaseComponent vbc : visualPageDiagram.getChildren()) 
		{
			String fileName = "";
			if(vbc instanceof Container) 
			{
				fileName = ((Container)vbc).getBackgroundFile();
				if(!fileName.isEmpty())
				{
					Path fp = new Path(file.getPath());
					File f = fp.append(fileName).toFile();
					if(f.exists())
					{
						File copiedFile = new File("");
						try {
							copiedFile = PathResolver.copyFileToDir(f.toString(), targetPath);
							((Container)vbc).setBackgroundFile((copiedFile.getName()));
						} catch (Exception e) {
							result = false;
							logger.error("Error while copying file used by site: ", e);								
						} 
					}
					else 
					{
						result = false;
						logger.error("Not found file to copy used by site");
					}
				}
			}
			else if(vbc instanceof ImageLabel)
			{
				fileName = ((ImageLabel)vbc).getFileName();
				if(!fileName.isEmpty()) 
				{
					Path fp = new Path(file.getPath());
					File f = fp.append(fileName).toFile();
					if(f.exists())
					{
						File copiedFile = new File("");
						try {
							copiedFile = PathResolver.copyFileToDir(f.toString(), targetPath);
							((ImageLabel)vbc).setFileName((copiedFile.getName()));
						} catch (Exception e) {
							result = false;
							logger.error("Error while copying file used by site: ", e);								
						} 
					}
					else 
					{
						result = false;
						logger.error("Not found file to copy used by site");
					}
				}
			}
		}

		//dodatkowo przegrywamy ikone
		String fileName = ((Diagram) pageDiagram.getSpecificObject()).getIconName();
		if(!fileName.isEmpty()) 
		{
			Path fp = new Path(file.getPath());
			File f = fp.append(fileName).toFile();
			if(!f.exists()) 
			{
				result = false;
				logger.error("Not found file to copy used by site");
			}
			
			File copiedFile = new File("");
			try {
				copiedFile = PathResolver.copyFileToDir(f.toString(), targetPath);
			} catch (Exception e) {
				result = false;
				logger.error("Error while copying file used by site: ", e);								
			} 
			((Diagram) pageDiagram.getSpecificObject()).setIconName(copiedFile.getName());
		}
		
		// Marks the interface unsaved, refreshes it in navigation and opens its view; run opens
		// the page's own view afterwards.
		if(pageDiagram.getParent() != null)
		{
			pageDiagram.getParent().setDirty(true);
			
			WorkbenchUtils.refreshNavigation(pageDiagram.getParent(), EnumSet.of(ObjectType.DIAGRAM_CONTAINER));
			OpenViewCommand.openView(pageDiagram.getParent(), project, WorkbenchUtils.getWorkbenchWindow());
			
		}
		return result;
	}

}
