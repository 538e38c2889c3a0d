/*
 * A radio-button model with a text property, sized 28 by 28 by default and skinned as "radio".
 * getXMLCode writes its id and text into a "general" element and its event commands into an
 * "events" element with a sync attribute. readFromXML parses those back, falling back to a sync
 * time of 0, and merges the events into the event-type map.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;

public class RadioButton extends ContainerComponent implements Cloneable {

	private static final String ID_ATTR = "id";
	private static final long serialVersionUID = -1787805255304235113L;
	private static transient Logger log = Logger.getLogger(RadioButton.class);
	private static int _count = 0;
	
	protected static final String TYPE = "radio";
	
	public static final int DefaultSize = 28;

	public RadioButton() {
		_count = generateId("RadioButton", ++_count);
		// The same DefaultSize is used for width and height, giving a square.
		setSize(new Dimension(DefaultSize, DefaultSize));
		IPropertyDescriptor[] newDescriptors = {
				new TextPropertyDescriptor2("Shape.Text", "Text","General", null),
		};
		descriptorsList.addAll(Arrays.asList(newDescriptors));		
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/radio16.png");
	}

	@Override
	public boolean updateCLUReferences(String old, String nev){
		// Returns true for any names and changes nothing.
		return true;
	}

	@Override
	public Element getXMLCode(Document doc, Element element) {
		element.appendChild(super.getXMLCode(doc, element));
		element.setAttribute("type", TYPE);
		Element general = doc.createElement("general");
		general.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
		// Appending general a second time only moves it, so it appears once with both attributes.
		element.appendChild(general);
		general.setAttribute("text", (String) getPropertyValue("Shape.Text"));
		element.appendChild(general);
		Element events = doc.createElement("events");
		events.setAttribute("sync", (String) getPropertyValue("Source sync time"));
		// getAvailableEvents must not be null here. Each name becomes an event element whose text
		// is the OMLCommand stored under that name, converted by changeOMcommandToCLUrequest.
		for (String s : this.getAvailableEvents()) {
			Element event = doc.createElement("event");
			event.setAttribute("name", s);
			event.appendChild(doc.createTextNode(changeOMcommandToCLUrequest((OMLCommand) getPropertyValue(s))));
			events.appendChild(event);
		}
		element.appendChild(events);
		// The general element is returned, while the events element stays inside element.
		return general;
	}

	@Override
	public void readFromXML(Widget parent, Node node) {
		super.readFromXML(parent, node);
		Map<String, String> general = getGeneralAttributes(node);
		setPropertyValue("Shape.id", general.get(ID_ATTR));
		setPropertyValue("Shape.Text", general.get("text"));
		// A missing or non-numeric sync value such as "abc" throws inside the try, is logged as a
		// warning, and leaves sync at 0.
		int sync = 0;
		try {
			sync = Integer.valueOf(getEventsSyncTime(node));
		} catch (Exception e) {
			log.warn("Incorrect time of refreshing the component " + this.toString(), e);
		}
		setPropertyValue("Source sync time", sync);
		// putAll merges into the existing map: events read here replace entries with the same name
		// and leave the others.
		getEventTypes().putAll(getEvents(node));
	}

	@Override
	public String getSkinTypeName() {
		return "radio";
	}

	@Override
	public boolean isSkinAble() {
		return true;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Skin is copied with copy() only when present, the id only when the source is cut, and
		// the parent only when it is not main; event collections are new but hold the same
		// entries.
		RadioButton duplicate = new RadioButton();
		if (!this.getParent().isMain())
			duplicate.setParent(this.getParent());
		if (this.getSkin() != null)
			duplicate.setSkin(this.getSkin().copy());
		duplicate.setSourceSyncTime(this.getSourceSyncTime());
		duplicate.setInlineStyle(this.getInlineStyle());
		duplicate.setClassProp(this.getClassProp());
		duplicate.setInitialized(this.isInitialized());
		duplicate.setOnline(this.isOnline());
		duplicate.setSource(this.getSource());
		if (this.isCut())
			duplicate.setId(this.getId());
		duplicate.eventsList = new ArrayList<String>();
		if (this.getAvailableEvents() != null && !this.getAvailableEvents().isEmpty())
			for (String s : this.getAvailableEvents()) {
				duplicate.eventsList.add(s);
			}		
		duplicate.eventTypes = new HashMap<String, OMLCommand>();
		if (this.getEventTypes() != null && !this.getEventTypes().isEmpty())
			for (String s : this.getEventTypes().keySet()) {
				duplicate.eventTypes.put(s, this.getEventTypes().get(s));
			}	
		duplicate.setText(this.getText());
		duplicate.setLocation(this.getLocation());
		duplicate.setSize(this.getSize());
		duplicate.setZ_index(this.getZ_index());
		return duplicate;
	}
}
