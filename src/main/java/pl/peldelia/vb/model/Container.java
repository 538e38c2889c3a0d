package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.IconImages;

/**
 * An area of a page holding widgets: the page's main container (child 0 of a
 * {@link VisualPageDiagram}) or a container nested in it. It has a background image and, the main
 * one, the beacon zone of the interface.
 */
public class Container extends ContainerComponent {

	private static final long serialVersionUID = 4031664524851880474L;
	public static final String TYPE = "container";
	/** Skin type of containers: their backgrounds. */
	public static final String SKIN_TYPE = "background";
	private static final String BACKGROUND_ATTR = "background";
	private static int _count = 0;

	private final boolean main;
	private String backgroundFile = "";
	private BeaconZone beaconZone;
	private final List<ContainerComponent> children = new ArrayList<ContainerComponent>();

	public Container() {
		this(false);
	}

	/**
	 * @param main - true for the main container of a page.
	 */
	public Container(boolean main) {
		this.main = main;
		_count = generateId("Container", ++_count);
	}

	public boolean isMain() {
		return main;
	}

	public String getBackgroundFile() {
		return backgroundFile;
	}

	/**
	 * @param backgroundFile - image file in the interface's images folder, "" for none.
	 */
	public void setBackgroundFile(String backgroundFile) {
		this.backgroundFile = backgroundFile;
		firePropertyChange(BACKGROUND_ATTR, null, backgroundFile);
	}

	public BeaconZone getBeaconZone() {
		return beaconZone;
	}

	public void setBeaconZone(BeaconZone beaconZone) {
		this.beaconZone = beaconZone;
	}

	/**
	 * Adds the widget to this container and makes the container its parent.
	 */
	public void addChild(ContainerComponent child) {
		children.add(child);
		if (child.getParent() != this) {
			child.setParent(this);
		}
	}

	/**
	 * Takes the widget out of this container; its parent stays set, so that it can be added back.
	 */
	public void removeChild(ContainerComponent child) {
		children.remove(child);
	}

	public List<ContainerComponent> getChildren() {
		return children;
	}

	/**
	 * @return the interface the page of this container belongs to, or null when the page is in no
	 *         interface of the project tree.
	 */
	public DiagramContainer getRootContainer() {
		Container root = this;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		TreeObject interfaces = TreeModel.getInstance().getVisualDiagramsRootTree();
		if (interfaces == null) {
			return null;
		}
		for (TreeObject dcObject : interfaces.getChildren()) {
			for (TreeObject page : dcObject.getChildren()) {
				Diagram diagram = (Diagram) page.getSpecificObject();
				if (diagram.getDiagram() != null && diagram.getDiagram().getMainContainer() == root) {
					return (DiagramContainer) dcObject.getSpecificObject();
				}
			}
		}
		return null;
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/layout16.png");
	}

	@Override
	public String getSkinTypeName() {
		return SKIN_TYPE;
	}

	@Override
	public boolean isSkinAble() {
		return true;
	}

	@Override
	public Element getXMLCode(Document document, Element root) {
		root.appendChild(super.getXMLCode(document, root));
		root.setAttribute("type", TYPE);
		Element general = document.createElement(GENERAL_ELEMENT);
		general.setAttribute("id", getId());
		root.appendChild(general);
		Element misc = document.createElement(MISC_ELEMENT);
		misc.setAttribute(BACKGROUND_ATTR, getBackgroundFile());
		return misc;
	}

	@Override
	public void readFromXML(Widget source, Node node) {
		super.readFromXML(source, node);
		setId(getGeneralAttributes(node).get("id"));
		Map<String, String> misc = getMiscAttributes(node);
		setBackgroundFile(misc.containsKey(BACKGROUND_ATTR) ? misc.get(BACKGROUND_ATTR) : "");
	}
}
