package pl.peldelia.vb.autogenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.Input;
import pl.peldelia.om.model.iomodules.Output;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.DiStateButton;
import pl.peldelia.vb.model.SkinType;
import pl.peldelia.vb.model.Slider;
import pl.peldelia.vb.model.TextLabel;
import pl.peldelia.vb.model.ThermostatButton;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.vb.model.page.VBComponentType;
import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.vb.skin.model.SkinEntry;
import pl.peldelia.vb.ui.skin.SkinCatalog;

/**
 * Generates the pages of an interface for the CLU objects of a CLU, a container or the whole
 * project: an output gets a toggle button (a dimmable one a toggle and a brightness slider), an
 * input a label with its value, a thermostat a thermostat button. The widgets are split into pages
 * by the page designers ({@link VisualBuilderUtils#calculateControlsCountOnPage}) and laid out in
 * rows with the sizes of their skins.
 */
public class VisualBuilderAutogenerator {

	public static final String DEFAULT_BACKGROUND = "defaultBackground";
	private static final String VALUE_FEATURE = "Value";
	private static final String DIMM_TOGGLE_SKIN = "Lampa_Toggle";
	private static final String DIMM_SLIDER_SKIN = "Suwak_Jasnosc";
	private static final int MARGIN = 5;

	private static final VisualBuilderAutogenerator instance = new VisualBuilderAutogenerator();
	private static Logger log = Logger.getLogger(VisualBuilderAutogenerator.class);

	private VisualBuilderAutogenerator() {
	}

	public static VisualBuilderAutogenerator getInstance() {
		return instance;
	}

	/**
	 * Adds to the interface the pages for the CLU objects under the source node; pages whose main
	 * container has the default background get it scaled to their size.
	 * 
	 * @param dcObject - the interface (DIAGRAM_CONTAINER node).
	 * @param source - a CLU, a container or the Object Manager root.
	 * @param imagesDir - the interface's images folder (absolute, or relative to the project).
	 * @return the new page nodes.
	 */
	public List<TreeObject> generatePages(TreeObject dcObject, TreeObject source, String imagesDir) throws IOException {
		DiagramContainer dc = (DiagramContainer) dcObject.getSpecificObject();
		SkinCatalog catalog = ImageLoader.getSkinCatalog(dc.getAppSkinName());
		if (catalog == null) {
			catalog = ImageLoader.getDefaultSkinCatalog();
		}
		Dimension res = dc.getResolution();
		if (dc.getVerticalOrientation() != (res.height >= res.width)) {
			res = new Dimension(res.height, res.width);
		}
		int pageHeight = res.height - (dc.isMenuExists() ? VisualBuilderUtils.MENU_HEIGHT : 0);

		List<ContainerComponent> components = createComponents(source, catalog);
		// the designers count the widgets group by group, in the order of VBComponentType
		components.sort(Comparator.comparing(ContainerComponent::getVbComponentType));
		List<Integer> counts = VisualBuilderUtils.calculateControlsCountOnPage(components, catalog, res.width, pageHeight);

		List<TreeObject> pages = new ArrayList<TreeObject>();
		String background = null;
		Iterator<ContainerComponent> next = components.iterator();
		for (int count : counts) {
			if (count == 0) {
				continue;
			}
			TreeObject page = VisualBuilderUtils.createVisualBuilderPageDiagram(pageName(dcObject, source.getName()), dcObject, null);
			Diagram diagram = (Diagram) page.getSpecificObject();
			List<ContainerComponent> onPage = new ArrayList<ContainerComponent>();
			for (int i = 0; i < count && next.hasNext(); i++) {
				onPage.add(next.next());
			}
			layOut(diagram.getDiagram(), onPage, catalog);
			SkinProperties mainSkin = diagram.getDiagram().getMainContainer().getSkin();
			if (DEFAULT_BACKGROUND.equals(mainSkin.getSkinName())) {
				if (background == null) {
					background = generateDefaultBackground(dc.getAppSkinName(), diagram.getDiagram().getSize(), imagesDir);
				}
				diagram.setBackgroundFileName(background);
			}
			pages.add(page);
		}
		return pages;
	}

	/**
	 * @return the widgets for the active CLU objects under the node, each object once.
	 */
	private List<ContainerComponent> createComponents(TreeObject source, SkinCatalog catalog) {
		Set<ISpecificTreeObject> objects = new LinkedHashSet<ISpecificTreeObject>();
		collect(source, objects);
		List<ContainerComponent> components = new ArrayList<ContainerComponent>();
		for (ISpecificTreeObject object : objects) {
			if (object instanceof Output) {
				AbstractInputOutput io = (AbstractInputOutput) object;
				String max = getDimmingMax(io);
				DiStateButton toggle = new DiStateButton();
				toggle.setText(io.getName());
				toggle.setSource(new OMLCommand(io.getAccessPath() + "->" + VALUE_FEATURE));
				toggle.setOnSwitchOn(new OMLCommand(io.getAccessPath() + "->" + VALUE_FEATURE + "=" + (max != null ? max : "1")));
				toggle.setOnSwitchOff(new OMLCommand(io.getAccessPath() + "->" + VALUE_FEATURE + "=0"));
				if (max == null) {
					toggle.setDefaultSkinName(defaultSkin(catalog, toggle.getSkinTypeName()));
					components.add(toggle);
				} else {
					toggle.setDefaultSkinName(DIMM_TOGGLE_SKIN);
					toggle.setVbComponentType(VBComponentType.DIMM_GROUP);
					Slider slider = new Slider();
					slider.setText(io.getName());
					slider.setSource(new OMLCommand(io.getAccessPath() + "->" + VALUE_FEATURE));
					slider.setPropertyValue(Slider.ON_SLIDE_PROP, new OMLCommand(io.getAccessPath() + "->" + VALUE_FEATURE + "=%v"));
					slider.setDefaultSkinName(DIMM_SLIDER_SKIN);
					slider.setVbComponentType(VBComponentType.DIMM_GROUP);
					components.add(toggle);
					components.add(slider);
				}
			} else if (object instanceof Input) {
				AbstractInputOutput io = (AbstractInputOutput) object;
				TextLabel label = new TextLabel();
				label.setText(io.getName() + " $value$");
				label.setSource(new OMLCommand(io.getAccessPath() + "->" + VALUE_FEATURE));
				components.add(label);
			} else if (object instanceof PeripheryCLU) {
				ThermostatButton thermostat = new ThermostatButton();
				thermostat.setPropertyValue("Source", new OMLCommand(((PeripheryCLU) object).getAccessPath()));
				components.add(thermostat);
			}
		}
		return components;
	}

	private static void collect(TreeObject node, Set<ISpecificTreeObject> objects) {
		for (TreeObject child : node.getChildren()) {
			ISpecificTreeObject object = child.getSpecificObject();
			if (child.isObjectOrParentRemoved()) {
				continue;
			}
			if ((object instanceof Output || object instanceof Input) && ((AbstractInputOutput) object).isActive()) {
				objects.add(object);
			} else if (object instanceof PeripheryCLU && ((PeripheryCLU) object).isThermostat()) {
				objects.add(object);
			}
			collect(child, objects);
		}
	}

	/**
	 * @return the top of the numeric range of the output's value when it dims (goes above 1), else
	 *         null.
	 */
	private static String getDimmingMax(AbstractInputOutput io) {
		EmbeddedFeature value = io.getEmbeddedFeatureByName(VALUE_FEATURE);
		if (value == null || value.getType() == null || value.getType().getParamType() != ParamTypes.NUMBER) {
			return null;
		}
		String[] range = value.getType().getRestrictionValues();
		try {
			return range != null && range.length > 1 && Float.parseFloat(range[1]) > 1 ? range[1] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String defaultSkin(SkinCatalog catalog, String skinTypeName) {
		SkinEntry entry = catalog.getSkinEntry(skinTypeName);
		return entry != null ? entry.getName() : "";
	}

	private static String pageName(TreeObject dcObject, String prefix) {
		int n = 1;
		while (dcObject.hasChild(prefix + "_" + n)) {
			n++;
		}
		return prefix + "_" + n;
	}

	/**
	 * Puts the widgets on the page in rows, left to right, each with the size of its skin image.
	 */
	private static void layOut(VisualPageDiagram diagram, List<ContainerComponent> components, SkinCatalog catalog) {
		Container main = diagram.getMainContainer();
		int x = MARGIN;
		int y = MARGIN;
		int rowHeight = 0;
		for (ContainerComponent component : components) {
			SkinEntry entry = catalog.getSkinEntry(component.getDefaultSkinName(), component.getSkinTypeName());
			if (entry != null) {
				SkinProperties skin = new SkinProperties();
				skin.setSkinType(SkinType.APPSKIN);
				skin.setSkinName(entry.getName());
				component.setSkin(skin);
				Image image = ImageLoader.load(catalog.getLoader(), entry.getPath(), entry.getImageIndex());
				if (image != null) {
					component.setSize(new Dimension(image.getBounds().width, image.getBounds().height));
					image.dispose();
				}
			}
			Dimension size = component.getSize();
			if (x > MARGIN && x + size.width > main.getSize().width) {
				x = MARGIN;
				y += rowHeight + MARGIN;
				rowHeight = 0;
			}
			component.setLocation(new Point(x, y));
			x += size.width + MARGIN;
			rowHeight = Math.max(rowHeight, size.height);
			main.addChild(component);
			diagram.addChild(component);
		}
	}

	/**
	 * Writes the default background of the app skin (or of the default skin), scaled to the page
	 * size, as a PNG file into the folder.
	 * 
	 * @param targetDir - absolute, or relative to the project.
	 * @return the name of the file written.
	 */
	public String generateDefaultBackground(String appSkinName, Dimension resolution, String targetDir) throws IOException {
		SkinCatalog catalog = ImageLoader.getSkinCatalog(appSkinName);
		if (catalog == null) {
			catalog = ImageLoader.getDefaultSkinCatalog();
		}
		SkinEntry entry = catalog != null ? catalog.getSkinEntry(DEFAULT_BACKGROUND, Container.SKIN_TYPE) : null;
		Image image = entry != null ? ImageLoader.load(catalog.getLoader(), entry.getPath(), entry.getImageIndex()) : null;
		if (image == null) {
			throw new IOException("No default background in the app skin " + appSkinName);
		}
		ImageData data = image.getImageData().scaledTo(resolution.width, resolution.height);
		image.dispose();

		File dir = new File(targetDir);
		if (!dir.isAbsolute()) {
			dir = TreeModel.getInstance().getProject().getLocation().append(targetDir).toFile();
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Can't create the folder " + dir);
		}
		String name = DEFAULT_BACKGROUND + "_" + resolution.width + "x" + resolution.height + ".png";
		org.eclipse.swt.graphics.ImageLoader saver = new org.eclipse.swt.graphics.ImageLoader();
		saver.data = new ImageData[] { data };
		saver.save(new File(dir, name).getPath(), SWT.IMAGE_PNG);
		log.info("Generated the default background " + name);
		return name;
	}
}
