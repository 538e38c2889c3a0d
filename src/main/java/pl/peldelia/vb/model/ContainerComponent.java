package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.scripts.lua.preprocessing.OMLtoLUA;
import pl.peldelia.vb.model.page.VBComponentType;
import pl.peldelia.vb.properties.model.SkinProperties;

/**
 * Base of every widget of a visual page: id, text, skin, parent container, z-index, the source
 * command (the value shown) with its refresh time, the event commands, style and flags.
 * <p>
 * In the interface XML a widget is one element; the widget sets its <code>type</code> and writes
 * the children <code>appereance</code> (skin, bounds relative to the parent, style),
 * <code>general</code>, <code>events</code> (attribute <code>sync</code>, one <code>event</code>
 * per available event, the source as the event <code>Source</code>) and <code>misc</code>.
 */
public abstract class ContainerComponent extends Component {

	private static final long serialVersionUID = -3527066263425785917L;
	private static Logger log = Logger.getLogger(ContainerComponent.class);

	public static final String ID_PROP = "Shape.id";
	public static final String TEXT_PROP = "Shape.Text";
	public static final String SOURCE_PROP = "Source";
	public static final String SOURCE_SYNC_TIME_PROP = "Source sync time";
	public static final String SKIN_PROP = "SKIN";
	public static final String HIGHLIGHT_PROP = "Highlighted";

	protected static final String APPEREANCE_ELEMENT = "appereance";
	protected static final String GENERAL_ELEMENT = "general";
	protected static final String EVENTS_ELEMENT = "events";
	protected static final String EVENT_ELEMENT = "event";
	protected static final String MISC_ELEMENT = "misc";

	private String id = "";
	protected String text = "";
	/** Width and height of the widget, kept equal to its size by {@link #setSize(Dimension)}. */
	protected int width;
	protected int height;
	private Container parent;
	private SkinProperties skin = new SkinProperties();
	private String defaultSkinName = "";
	private int z_index;
	private OMLCommand source = new OMLCommand("");
	private int sourceSyncTime;
	private String inlineStyle = "";
	private String classProp = "";
	private boolean initialized;
	private boolean online;
	private String ledRgbGroupName = "";
	private VBComponentType vbComponentType = VBComponentType.SINGLE_OBJECT;

	/** Names of the events, the source first. */
	protected List<String> eventsList = new ArrayList<String>();
	/** Commands of the events by name (the source is kept apart). */
	protected Map<String, OMLCommand> eventTypes = new HashMap<String, OMLCommand>();

	/**
	 * Sets no size and no parent: subclasses that override those setters are not built yet.
	 */
	public ContainerComponent() {
		eventsList.add(SOURCE_PROP);
		width = size.width;
		height = size.height;
	}

	public abstract Image getIcon();

	/**
	 * @return the skin type of the widget (the widget types of a skin), "" when it takes none.
	 */
	public abstract String getSkinTypeName();

	public abstract boolean isSkinAble();

	/**
	 * Sets the id <code>prefix + number</code>, with the number raised until no page of the project
	 * has that id.
	 * 
	 * @return the number used.
	 */
	protected int generateId(String prefix, int number) {
		while (TreeModel.getInstance().getVisualDiagramsRootTree() != null
				&& VisualBuilderUtils.anyInterfaceContainsControlWithId(prefix + number)) {
			number++;
		}
		setId(prefix + number);
		return number;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		firePropertyChange(ID_PROP, null, id);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		firePropertyChange(TEXT_PROP, null, text);
	}

	@Override
	public void setSize(Dimension newSize) {
		super.setSize(newSize);
		width = size.width;
		height = size.height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean containsPoint(Point point) {
		return getRect().contains(point);
	}

	/**
	 * @return the container the widget lies in.
	 */
	public Container getParent() {
		return parent;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	public SkinProperties getSkin() {
		return skin;
	}

	public void setSkin(SkinProperties skin) {
		this.skin = skin;
		firePropertyChange(SKIN_PROP, null, skin);
	}

	/**
	 * @return the skin (of the app skin) the widget is laid out with when pages are generated.
	 */
	public String getDefaultSkinName() {
		return defaultSkinName;
	}

	public void setDefaultSkinName(String defaultSkinName) {
		this.defaultSkinName = defaultSkinName;
	}

	public int getZ_index() {
		return z_index;
	}

	public void setZ_index(int z_index) {
		this.z_index = z_index;
	}

	public OMLCommand getSource() {
		return source;
	}

	public void setSource(OMLCommand source) {
		this.source = source;
		firePropertyChange(SOURCE_PROP, null, source);
	}

	/**
	 * @return how often (in seconds) the source is read.
	 */
	public int getSourceSyncTime() {
		return sourceSyncTime;
	}

	public void setSourceSyncTime(int sourceSyncTime) {
		this.sourceSyncTime = sourceSyncTime;
	}

	public String getInlineStyle() {
		return inlineStyle;
	}

	public void setInlineStyle(String inlineStyle) {
		this.inlineStyle = inlineStyle;
	}

	public String getClassProp() {
		return classProp;
	}

	public void setClassProp(String classProp) {
		this.classProp = classProp;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * @return the LED RGB group the widget belongs to, "" when none.
	 */
	public String getLedRgbGroupName() {
		return ledRgbGroupName;
	}

	/**
	 * @return how the page generator groups the widget.
	 */
	public VBComponentType getVbComponentType() {
		return vbComponentType;
	}

	public void setVbComponentType(VBComponentType vbComponentType) {
		this.vbComponentType = vbComponentType;
	}

	/**
	 * Tells the figure to show or hide the highlight (a drop target); nothing is stored.
	 */
	public void setHighlighted(boolean highlighted) {
		firePropertyChange(HIGHLIGHT_PROP, null, highlighted);
	}

	@Override
	public List<String> getAvailableEvents() {
		return eventsList;
	}

	public Map<String, OMLCommand> getEventTypes() {
		return eventTypes;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (ID_PROP.equals(id)) {
			return getId();
		} else if (TEXT_PROP.equals(id)) {
			return getText();
		} else if (SOURCE_PROP.equals(id)) {
			return getSource();
		} else if (SOURCE_SYNC_TIME_PROP.equals(id)) {
			return String.valueOf(getSourceSyncTime());
		} else if (SKIN_PROP.equals(id)) {
			return getSkin();
		} else if (eventTypes.containsKey(id)) {
			return eventTypes.get(id);
		}
		return super.getPropertyValue(id);
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (ID_PROP.equals(id)) {
			setId((String) value);
		} else if (TEXT_PROP.equals(id)) {
			setText(value != null ? value.toString() : "");
		} else if (SOURCE_PROP.equals(id)) {
			setSource(value instanceof OMLCommand ? (OMLCommand) value : new OMLCommand(String.valueOf(value)));
		} else if (SOURCE_SYNC_TIME_PROP.equals(id)) {
			setSourceSyncTime(Integer.parseInt(value.toString()));
		} else if (SKIN_PROP.equals(id)) {
			setSkin((SkinProperties) value);
		} else if (eventTypes.containsKey(id)) {
			eventTypes.put((String) id, (OMLCommand) value);
			firePropertyChange((String) id, null, value);
		} else {
			super.setPropertyValue(id, value);
		}
	}

	/**
	 * @return the source and the event commands; a new list the caller may extend.
	 */
	public List<OMLCommand> getAllOMLCommands() {
		List<OMLCommand> all = new ArrayList<OMLCommand>();
		all.add(getSource());
		all.addAll(eventTypes.values());
		return all;
	}

	/**
	 * Renames a CLU in the source and the event commands: "old->" becomes "new->" where the name
	 * stands alone (not as the end of a longer name).
	 * 
	 * @return true when a command changed.
	 */
	@Override
	public boolean updateCLUReferences(String oldName, String newName) {
		boolean changed = false;
		OMLCommand renamed = renameClu(source, oldName, newName);
		if (renamed != source) {
			source = renamed;
			changed = true;
		}
		for (Map.Entry<String, OMLCommand> entry : eventTypes.entrySet()) {
			renamed = renameClu(entry.getValue(), oldName, newName);
			if (renamed != entry.getValue()) {
				entry.setValue(renamed);
				changed = true;
			}
		}
		return changed;
	}

	private static OMLCommand renameClu(OMLCommand command, String oldName, String newName) {
		if (command == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?<!\\w)" + Pattern.quote(oldName) + "(?=->)").matcher(command.getOryginal());
		if (!m.find()) {
			return command;
		}
		return new OMLCommand(m.replaceAll(Matcher.quoteReplacement(newName)));
	}

	/**
	 * @return the request the CLU runs for the command: its Lua text, "" for an empty command, the
	 *         command itself when its CLU is unknown or it does not translate.
	 */
	public String changeOMcommandToCLUrequest(OMLCommand command) {
		if (command == null || command.getOryginal().trim().isEmpty()) {
			return "";
		}
		CLU clu = command.getCLU();
		if (clu == null) {
			log.warn("No CLU for the command of " + getId() + ": " + command);
			return command.getOryginal();
		}
		try {
			return OMLtoLUA.toLua(command, clu);
		} catch (Exception e) {
			log.warn("The command of " + getId() + " does not translate: " + command, e);
			return command.getOryginal();
		}
	}

	/**
	 * @return the <code>appereance</code> element: skin, bounds (relative to the parent) and style;
	 *         the caller appends it to the widget's element.
	 */
	public Element getXMLCode(Document document, Element root) {
		Element appereance = document.createElement(APPEREANCE_ELEMENT);
		appereance.setAttribute("skin", getSkin().getSkinType().toString());
		if (getSkin().getSkinType() != SkinType.NATIVE) {
			appereance.setAttribute("skinName", getSkin().getSkinName());
		}
		generateDimensionAttributes(appereance);
		Point location = getLocation();
		if (getParent() != null) {
			location.translate(getParent().getLocation().getNegated());
		}
		appereance.setAttribute("x", String.valueOf(location.x));
		appereance.setAttribute("y", String.valueOf(location.y));
		appereance.setAttribute("z", String.valueOf(getZ_index()));
		if (!getInlineStyle().isEmpty()) {
			appereance.setAttribute("style", getInlineStyle());
		}
		if (!getClassProp().isEmpty()) {
			appereance.setAttribute("class", getClassProp());
		}
		return appereance;
	}

	protected void generateDimensionAttributes(Element element) {
		element.setAttribute("width", String.valueOf(size.width));
		element.setAttribute("height", String.valueOf(size.height));
	}

	/**
	 * Reads what {@link #getXMLCode(Document, Element)} writes and the event commands (through
	 * {@link #setPropertyValue(Object, Object)}, so the source and the widget's own event fields are
	 * set); widgets read their sync time themselves. The parent, when set, must be placed already.
	 */
	public void readFromXML(Widget source, Node node) {
		Map<String, String> appereance = getAppereanceAttributes(node);
		if (appereance.containsKey("skin")) {
			SkinProperties skinProperties = new SkinProperties();
			skinProperties.setSkinType(SkinType.valueOf(appereance.get("skin").toUpperCase()));
			skinProperties.setSkinName(appereance.get("skinName"));
			setSkin(skinProperties);
		}
		if (appereance.containsKey("width") && appereance.containsKey("height")) {
			setSize(new Dimension(Integer.parseInt(appereance.get("width")), Integer.parseInt(appereance.get("height"))));
		}
		if (appereance.containsKey("x") && appereance.containsKey("y")) {
			Point location = new Point(Integer.parseInt(appereance.get("x")), Integer.parseInt(appereance.get("y")));
			if (getParent() != null) {
				location.translate(getParent().getLocation());
			}
			setLocation(location);
		}
		if (appereance.containsKey("z")) {
			setZ_index(Integer.parseInt(appereance.get("z")));
		}
		setInlineStyle(appereance.containsKey("style") ? appereance.get("style") : "");
		setClassProp(appereance.containsKey("class") ? appereance.get("class") : "");

		Element events = getChild(node, EVENTS_ELEMENT);
		if (events != null) {
			NodeList list = events.getElementsByTagName(EVENT_ELEMENT);
			for (int i = 0; i < list.getLength(); i++) {
				Element event = (Element) list.item(i);
				String name = event.getAttribute("name");
				if (SOURCE_PROP.equals(name) || eventsList.contains(name)) {
					setPropertyValue(name, new OMLCommand(event.getTextContent()));
				}
			}
		}
	}

	public Map<String, String> getAppereanceAttributes(Node node) {
		return getAttributes(node, APPEREANCE_ELEMENT);
	}

	public Map<String, String> getGeneralAttributes(Node node) {
		return getAttributes(node, GENERAL_ELEMENT);
	}

	public Map<String, String> getMiscAttributes(Node node) {
		return getAttributes(node, MISC_ELEMENT);
	}

	/**
	 * @return the <code>sync</code> attribute of the events, or null.
	 */
	public String getEventsSyncTime(Node node) {
		Element events = getChild(node, EVENTS_ELEMENT);
		return events != null && events.hasAttribute("sync") ? events.getAttribute("sync") : null;
	}

	/**
	 * @return the event commands by name, the source left out.
	 */
	public Map<String, OMLCommand> getEvents(Node node) {
		Map<String, OMLCommand> result = new HashMap<String, OMLCommand>();
		Element events = getChild(node, EVENTS_ELEMENT);
		if (events != null) {
			NodeList list = events.getElementsByTagName(EVENT_ELEMENT);
			for (int i = 0; i < list.getLength(); i++) {
				Element event = (Element) list.item(i);
				if (!SOURCE_PROP.equals(event.getAttribute("name"))) {
					result.put(event.getAttribute("name"), new OMLCommand(event.getTextContent()));
				}
			}
		}
		return result;
	}

	private static Map<String, String> getAttributes(Node node, String elementName) {
		Map<String, String> result = new HashMap<String, String>();
		Element element = getChild(node, elementName);
		if (element != null) {
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
		}
		return result;
	}

	private static Element getChild(Node node, String elementName) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && elementName.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
