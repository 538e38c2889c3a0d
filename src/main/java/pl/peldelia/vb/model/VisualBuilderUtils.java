/*
 * Helpers over the shared tree model that find, create, number and scan visual interfaces and
 * their pages. Interfaces are the children of the model's visual diagrams root. Each page is a
 * child tree object whose specific object is a Diagram wrapping a VisualPageDiagram. Creation
 * takes an id by incrementing the model's sequence and then reading it, and registers the new
 * object both under its parent and in the model. Page numbers are re-sorted and renumbered after
 * each page is added, and the folder helpers set up the matching directories in the Eclipse
 * project.
 */
package pl.peldelia.vb.model;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.geometry.Dimension;

import pl.peldelia.om.commands.files.ProjectFileCommands;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.page.PageDesignerFactory;
import pl.peldelia.vb.model.page.VBComponentType;
import pl.peldelia.vb.model.panel.StatisticPanel;
import pl.peldelia.vb.model.panel.ThermostatPanel;
import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.vb.ui.skin.SkinCatalog;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class VisualBuilderUtils {
	
	private static Logger log = Logger.getLogger(VisualBuilderUtils.class);

	public static final int MENU_HEIGHT = 96;

	/**
	 * Returns the first interface whose name matches exactly, case included, or null when none
	 * does.
	 */
	public static TreeObject getVisualBuilderInterfaceByName(String name) {
		TreeObject vbInterface = null;
		for (TreeObject obj : TreeModel.getInstance().getVisualDiagramsRootTree().getChildren()) {
			if (obj.getName().equals(name)) {
				vbInterface = obj;
				return vbInterface;
			}
		}

		return vbInterface;
	}

	/**
	 * Same search ignoring case, so "Main" finds an interface named "main"; the first match in
	 * child order wins.
	 */
	public static TreeObject getVisualBuilderInterfaceByNameIgnoreCase(String name) {
		TreeObject vbInterface = null;
		for (TreeObject obj : TreeModel.getInstance().getVisualDiagramsRootTree().getChildren()) {
			if (obj.getName().equalsIgnoreCase(name)) {
				vbInterface = obj;
				return vbInterface;
			}
		}

		return vbInterface;
	}

	/**
	 * The new interface starts with the default app skin and no pages, and is attached to the
	 * visual root before it is registered in the model.
	 */
	public static TreeObject createVisualBuilderInterface(String name) {
		TreeModel.getInstance().incrementSeqValue();
		TreeObject dcObject = new TreeObject(Integer.valueOf(TreeModel.getInstance().getSeqValue()), name,
				ObjectType.DIAGRAM_CONTAINER);
		DiagramContainer dcContainer = new DiagramContainer();
		dcContainer.setAppSkinName(ImageLoader.DEFAULT_APP_SKIN);
		dcObject.setSpecificObject(dcContainer);
		TreeModel.getInstance().getVisualDiagramsRootTree().addChild(dcObject);
		TreeModel.getInstance().addObject(dcObject);
		return dcObject;
	}

	/**
	 * The size of the interface's pages: its resolution turned for its orientation.
	 */
	public static Dimension getPageResolution(DiagramContainer dcContainer) {
		Dimension res = dcContainer.getResolution();
		// A landscape interface needs width at least equal to height and a portrait one the
		// reverse. For example, 480x800 with vertical orientation off becomes 800x480, and a
		// square resolution is returned as is.
		if (!dcContainer.getVerticalOrientation() && res.height > res.width) {
			res = new Dimension(res.height, res.width);
		} else if (dcContainer.getVerticalOrientation() && res.height < res.width) {
			res = new Dimension(res.height, res.width);
		}
		return res;
	}

	public static TreeObject createVisualBuilderPageDiagram(String pageName, TreeObject dcObject, Dimension pageDimension) {
		// Makes sure the model's root tree exists before anything is added.
		if (TreeModel.getInstance().getRootTree() == null) {
			TreeModel.getInstance().createRootTree();
		}

		DiagramContainer dcContainer = (DiagramContainer) dcObject.getSpecificObject();

		TreeModel.getInstance().incrementSeqValue();
		TreeObject dgTree = new TreeObject(Integer.valueOf(TreeModel.getInstance().getSeqValue()), pageName,
				ObjectType.DIAGRAM);

		Dimension res;
		// An explicit size wins; otherwise the page takes the interface resolution turned for its
		// orientation.
		if(pageDimension != null ) {
			res = pageDimension;
		}
		else {
			res = getPageResolution(dcContainer);
		}

		Diagram dgContainer = new Diagram(res);
		dgContainer.setPageName(pageName);
		dgContainer.setMenuOnPage(true);
		
		dgTree.setSpecificObject(dgContainer);

		dcObject.addChild(dgTree);

		// The skin name comes from the interface's app skin catalog, falling back to the default
		// catalog; when neither exists, the main container's skin is left unchanged.
		Container mainContainer = dgContainer.getDiagram().getMainContainer();
		SkinProperties shapeSkinProperties = mainContainer.getSkin();

		SkinCatalog catalog = ImageLoader.getSkinCatalog(dcContainer.getAppSkinName());
		if (catalog == null)
			catalog = ImageLoader.getDefaultSkinCatalog();
		if (catalog != null) {
			shapeSkinProperties.setSkinName(catalog.getSkinEntry(mainContainer.getSkinTypeName()).getName());
			shapeSkinProperties.setSkinType(SkinType.APPSKIN);
		}

		// The menu is added only when the interface reports a menu and the page flag set above is
		// on.
		if(dcContainer.isMenuExists() && dgContainer.isMenuOnPage()) {
			dgContainer.getDiagram().addMenuToPage();
		}
		
		TreeModel.getInstance().addObject(dgTree);

		// Renumbering after the page is attached places it in the dense 0..n-1 numbering with the
		// other pages.
		refreshVisualBuilderInterfaceChildsIndex(dcObject);

		return dgTree;
	}

	/**
	 * Expects an interface with this name to exist, since the lookup result is used directly;
	 * returns null when none of its pages has the name.
	 */
	public static TreeObject getVisualBuilderObjectForPageName(String vbInterface, String pageName) {
		for (TreeObject obj : getVisualBuilderInterfaceByName(vbInterface).getChildren()) {
			if (obj.getName().equals(pageName)) {
				return obj;
			}
		}

		return null;
	}

	/**
	 * Reads one Java-serialized object and casts it to a page diagram. The finally block closes
	 * the stream in every case, and a failure while closing is only logged, so the caller sees the
	 * read's result or the read's own exception.
	 */
	public static VisualPageDiagram getVisualDiagramFromFile(String path) throws IOException, ClassNotFoundException {
		VisualPageDiagram diagram = null;
		ObjectInputStream is = null;

		try {
			File file = new File(path);
			is = new ObjectInputStream(FileUtils.openInputStream(file));
			diagram = (VisualPageDiagram) is.readObject();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				log.warn("Error while closing ObjectInputStream after reading VisualDiagram from file", e);
			}
		}

		return diagram;
	}

	/**
	 * Matches the exact diagram instance by reference across every interface, and logs an error
	 * before returning null when no page holds it.
	 */
	public static TreeObject getOwnerVisualDiagram(VisualPageDiagram vPageDiagram) {
		for (TreeObject dgInterface : TreeModel.getInstance().getVisualDiagramsRootTree().getChildren()) {
			for (TreeObject page : dgInterface.getChildren()) {
				if (((Diagram) page.getSpecificObject()).getDiagram() == vPageDiagram) {
					return page;
				}
			}
		}
		log.error("Not found object, who contain diagram");
		return null;
	}

	/**
	 * Pages still numbered -1 are numbered from the child count upward in child order, so they
	 * sort after the numbered ones. For example, with three children of which two are unnumbered,
	 * those two get 3 and 4. These numbers are written back into the diagrams.
	 */
	public static List<Diagram> getVisualBuilderPagesListForInterface(TreeObject dcObject) {
		List<Diagram> pagesList = new ArrayList<Diagram>();

		int dgNumb = 0;
		for (TreeObject obj : dcObject.getChildren()) {
			Diagram d = TreeObjectAccessors.getDiagram(obj);

			if(d.getNumber() == -1) { 
				d.setNumber(dcObject.getChildren().size() + dgNumb);
				dgNumb++;
			}
			
			pagesList.add(d);
		}

		// Pages with equal numbers keep their child order, since Collections.sort is stable.
		Collections.sort(pagesList, new Comparator<Diagram>() {
			public int compare(Diagram d1, Diagram d2) {
				if (d1.getNumber() < d2.getNumber()) {
					return -1;
				} else if (d1.getNumber() > d2.getNumber()) {
					return 1;
				}

				return 0;
			}
		});

		return pagesList;
	}

	/**
	 * Rewrites the numbers as 0..n-1 in sorted order. For example, pages numbered 5, 2 and
	 * unnumbered (which is given 3) become 2, 0 and 1.
	 */
	public static void refreshVisualBuilderInterfaceChildsIndex(TreeObject dcObject) {
		int index = 0;
		for (Diagram d : getVisualBuilderPagesListForInterface(dcObject)) {
			d.setNumber(index++);
		}
	}

	/**
	 * Tries "auto_generated", then "auto_generated_01", "auto_generated_02" and so on, until no
	 * interface has that exact name; from ten upward there is no zero padding, as in
	 * "auto_generated_10".
	 */
	private static String prepareUniqueDiagramContainerName() {
		String name = "auto_generated";

		Integer i = 1;
		while (true) {
			if (getVisualBuilderInterfaceByName(name) == null) {
				return name;
			} else {
				if (i < 10) {
					name = "auto_generated" + "_" + "0" + i.toString();
				} else {
					name = "auto_generated" + "_" + i.toString();
				}
			}

			i++;
		}
	}

	public static String createUniqueDiagramContainer(IProject project) throws CoreException {
		String name = createUniqueDiagramContainer(project, prepareUniqueDiagramContainerName());
		return name;
	}

	public static String createUniqueDiagramContainer(IProject project, String name) throws CoreException {
		// Clears anything already on disk under interfaces/<name>, then refreshes the project so
		// the workspace matches the disk before the folder is tested and created.
		ProjectFileCommands.deleteDirectoryContents(project.getFolder("interfaces").getFolder(name).getRawLocation().toString());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		IFolder interfacesFolder = project.getFolder("interfaces").getFolder(name);

		if (!interfacesFolder.exists())
			interfacesFolder.create(true, true, null);

		// The subfolders are keyed by the folder's last name segment, which is the given name.
		createNeededFolders(interfacesFolder.getRawLocation().toFile(), project);
		return name;
	}

	public static void createNeededFolders(File interfaceFolder, IProject project) throws CoreException {
		WorkbenchUtils.createFolder(project, PathResolver.resolvePath(DirType.DIAGRAMS, interfaceFolder.getName()));
		WorkbenchUtils.createFolder(project, PathResolver.resolvePath(DirType.UI, interfaceFolder.getName()));
		WorkbenchUtils.createFolder(project, PathResolver.resolvePath(DirType.UI_IMAGES, interfaceFolder.getName()));
	}

	/**
	 * Each type group gets its own page designer, and the per-page control counts are concatenated
	 * group after group. A component with a null type matches no group and adds nothing.
	 */
	public static List<Integer> calculateControlsCountOnPage(List<ContainerComponent> componentsList, SkinCatalog skinCatalog, int containerHeight, int controlHeight) {
		List<Integer> result = new LinkedList<Integer>();
		for(Entry<VBComponentType, List<ContainerComponent>> e : groupByComponentType(componentsList).entrySet()) {
			List<Integer> countList = PageDesignerFactory.createPageDesigner(e.getKey(), e.getValue(), skinCatalog, containerHeight, controlHeight).getControlsCountOnPages();
			result.addAll(countList);
		}
		return result;
	}
	
	private static Map<VBComponentType, List<ContainerComponent>> groupByComponentType(List<ContainerComponent> componentsList) {
		// A TreeMap keeps the groups in the enum's natural order, and an empty group gets no
		// entry, so no designer is built for it.
		Map<VBComponentType, List<ContainerComponent>> resutl = new TreeMap<VBComponentType, List<ContainerComponent>>();
		for(VBComponentType ct : VBComponentType.values()) {
			List<ContainerComponent> l = new LinkedList<ContainerComponent>();
			for(ContainerComponent cc : componentsList) {
				if(ct.equals(cc.getVbComponentType())) {
					l.add(cc);
				}
			}
			if(!l.isEmpty()) {
				resutl.put(ct, l);
			}
		}
		return resutl;
	}

	/**
	 * Marks every page, in any interface, that holds a thermostat button or panel whose Source
	 * command text contains the name. The match is on a substring, so a source holding a longer
	 * name that includes this one also counts.
	 */
	public static void markPageAsDirtyIfContainsThermostatWithName(String deleteThermostatName) {
		for(TreeObject dgInterface : TreeModel.getInstance().getVisualDiagramsRootTree().getChildren()) {
			for(TreeObject page : dgInterface.getChildren()) {
				for(VisualBaseComponent component : TreeObjectAccessors.getDiagram(page).getDiagram().getChildren()) {
					if((component instanceof ThermostatButton || component instanceof ThermostatPanel ) &&
							((OMLCommand) component.getPropertyValue("Source")).getOryginal().contains(deleteThermostatName)){
							ScriptParameterTrees.markObject(page, true);
					}
				}
			}
		}
	}

	/**
	 * Checks the pages of every interface with this exact name, and returns true at the first
	 * statistic panel found.
	 */
	public static boolean interfaceContainsStatisticPanel(String selectedVbItem) {
		for(TreeObject dgInterface : TreeModel.getInstance().getVisualDiagramsRootTree().getChildren()) {
			if(dgInterface.getName().equals(selectedVbItem)){
				for(TreeObject page : dgInterface.getChildren()) {
					for(VisualBaseComponent component : TreeObjectAccessors.getDiagram(page).getDiagram().getChildren()) {
						if(component instanceof StatisticPanel) return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Each component on every page is cast to Component before its id is compared.
	 */
	public static boolean anyInterfaceContainsControlWithId(String controlId) {
		for(TreeObject dgInterface : TreeModel.getInstance().getVisualDiagramsRootTree().getChildren()) {
			for(TreeObject page : dgInterface.getChildren()) {
				for(VisualBaseComponent component : TreeObjectAccessors.getDiagram(page).getDiagram().getChildren()) {
						if(((Component) component).getId().equals(controlId)) return true;
				}
			}
		}
		return false;
	}
}
