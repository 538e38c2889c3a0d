/*
 * Models a video-stream element on a page: a text, an id, a source command and a remote address
 * held as an OMLCommand. The remote address is read and written through its property key, and
 * every other key goes to the superclass. getXMLCode writes the text, id and source as an event,
 * and readFromXML reads back text, id, width and height. The element uses no skin.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;

public class VideoStreamComponent  extends ContainerComponent implements Cloneable {

	private static final long serialVersionUID = 3949686819151191483L;

	private static final String MISC_ELEMENT = "misc";
	private static final String ID_ATTR = "id";
	private static final String TEXT_ATTR = "text";
	private static final String GENERAL_ELEMENT = "general";
	private static final String TYPE_ATTR = "type";
	protected static final String TYPE = "videoStream";
	public static final String REMOTE_ADRRESS_PROP = "RemoteAddress";

	/**
	 * Starts as a command built from an empty string, so the getter returns non-null until null is
	 * set.
	 */
	private OMLCommand remoteAddress = new OMLCommand("");

	private static int _count = 0;
	private static final String TEXT_PROP = "Shape.Text";

	/**
	 * Only the width changes, to 74; the height stays at the inherited default and setSize applies
	 * the changed dimension.
	 */
	public VideoStreamComponent() {
		_count = generateId("VideoStream", ++_count);
		final Dimension size = this.getSize();
		size.width = 74;
		setSize(size);
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/button16.png");
	}

	@Override
	public String getText() {
		// Raw text, with none of the "->" or custom-name handling that ThermostatButton applies.
		return text;
	}

	@Override
	public boolean updateCLUReferences(final String from, final String to) {
		return false;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (REMOTE_ADRRESS_PROP.equals(id)) {
    		return getRemoteAdrress();
    	} 
		return super.getPropertyValue(id);
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (REMOTE_ADRRESS_PROP.equals(id)) {
			setRemoteAdress((OMLCommand) value);
		} else {
			super.setPropertyValue(id, value);
		}
	}

	public OMLCommand getRemoteAdrress() {
		return remoteAddress;
	}

	public void setRemoteAdress(final OMLCommand adrress) {
		this.remoteAddress = adrress;
		// The old value is passed as null, so listeners are notified on every call, even with the
		// same address.
		firePropertyChange(REMOTE_ADRRESS_PROP, null, adrress);

	}

	@Override
	public Element getXMLCode(Document xmlDocument, Element parent) {
		parent.appendChild(super.getXMLCode(xmlDocument, parent));
		parent.setAttribute(TYPE_ATTR, TYPE);

		Element general = xmlDocument.createElement(GENERAL_ELEMENT);
		general.setAttribute(TEXT_ATTR, (String) getPropertyValue(TEXT_PROP));
		parent.appendChild(general);

		general.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
		parent.appendChild(general);

		Element events = xmlDocument.createElement("events");
		Element sourceNode = xmlDocument.createElement("event");
		sourceNode.setAttribute("name", "Source");
		// The source is written as the text content of an event named "Source", taken from
		// getOryginal.
		sourceNode.appendChild(xmlDocument.createTextNode(((OMLCommand) getPropertyValue("Source")).getOryginal()));
		events.appendChild(sourceNode);

		parent.appendChild(events);

		general = xmlDocument.createElement(GENERAL_ELEMENT);

		// The misc element is left empty and handed back to the caller.
		final Element misc = xmlDocument.createElement(MISC_ELEMENT);

		return misc;
	}

	@Override
	public void readFromXML(Widget root, Node xmlTree) {
		super.readFromXML(root, xmlTree);

		final Map<String, String> generalAttributes = getGeneralAttributes(xmlTree);
		// Width and height come from the appearance attributes as strings and are forwarded under
		// the shape size keys; text and id come from the general attributes.
		final Map<String, String> appearanceAttributes = getAppereanceAttributes(xmlTree);

		setPropertyValue(TEXT_PROP, generalAttributes.get(TEXT_ATTR));
		setPropertyValue("Shape.id", generalAttributes.get(ID_ATTR));
		setPropertyValue("Shape.Width", appearanceAttributes.get("width"));
		setPropertyValue("Shape.Height", appearanceAttributes.get("height"));
	}

	@Override
	public String getSkinTypeName() {
		// An empty skin type name goes with isSkinAble returning false.
		return "";
	}

	@Override
	public boolean isSkinAble() {
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The constructor generates a new id and advances the shared counter; the original id is
		// copied only when the component is cut.
		final VideoStreamComponent clone = new VideoStreamComponent();

		if (!getParent().isMain()) {
			clone.setParent(getParent());
		}

		if (getSkin() != null) {
			clone.setSkin(getSkin().copy());
		}

		clone.setSourceSyncTime(getSourceSyncTime());
		clone.setInlineStyle(getInlineStyle());
		clone.setClassProp(getClassProp());
		clone.setInitialized(isInitialized());
		clone.setOnline(isOnline());
		clone.setSource(getSource());
		if (isCut()) {
			clone.setId(getId());
		}

		clone.eventsList = new ArrayList<String>();
		if (getAvailableEvents() != null && !getAvailableEvents().isEmpty()) {
			for (final String eventName : getAvailableEvents()) {
				clone.eventsList.add(eventName);
			}
		}

		clone.eventTypes = new HashMap<String, OMLCommand>();
		if (getEventTypes() != null && !getEventTypes().isEmpty()) {
			for (final String eventName : getEventTypes().keySet()) {
				clone.eventTypes.put(eventName, getEventTypes().get(eventName));
			}
		}

		// getText returns the raw field here, so the text is copied unchanged.
		clone.setText(getText());
		// The same OMLCommand object is shared with the original, and setting it fires a change
		// event on the clone.
		clone.setRemoteAdress(getRemoteAdrress());
		clone.setLocation(getLocation());
		clone.setSize(getSize());
		clone.setZ_index(getZ_index());

		return clone;
	}


}
