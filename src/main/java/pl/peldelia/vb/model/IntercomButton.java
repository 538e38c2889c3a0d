/*
 * Models an intercom control whose commands (IP, door click, gate click, doorbell and user name)
 * are each held in an OMLCommand field and edited as text properties. The constructor registers
 * four of them as events with blank commands and adds seven descriptors. setPropertyValue and
 * getPropertyValue route those ids to the fields and fall back to the superclass for any other id.
 * getXMLCode writes the text, id and user name into a general element, and the source, IP and
 * remaining events into an events element. clone rebuilds the button field by field from a new
 * instance.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.descriptors.FontPropertyDescriptor;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;

public class IntercomButton extends ContainerComponent implements Cloneable {

	private static final String MISC_ELEMENT = "misc";
	private static final String ID_ATTR = "id";
	private static final String TEXT_ATTR = "text";
	private static final String GENERAL_ELEMENT = "general";
	private static final String TYPE_ATTR = "type";
	private static final String USERNAME_ATTR = "username";
	
	private static final long serialVersionUID = 8428264370376123902L;
	private static int _count = 0;
	
	private transient IPropertyDescriptor[] newDescriptors;
	/**
	 * Each command starts as an empty OMLCommand, so getXMLCode can call methods on it before
	 * anything has been set.
	 */
	private OMLCommand ip = new OMLCommand("");
	private OMLCommand onDoorClick = new OMLCommand("");
	private OMLCommand onGateClick = new OMLCommand("");
	private OMLCommand onDoorbell = new OMLCommand("");
	private OMLCommand userName = new OMLCommand("");
	
	protected static final String TYPE = "intercom";
	
	private static final String ON_DOOR_CLICK_PROP = "ONDOORCLICK";
	private static final String ON_GATE_CLICK_PROP = "ONGATECLICK";
	private static final String ON_DOORBELL_PROP = "ONDOORBELL";
	public static final String IP_PROP = "IP";
	public static final String USERNAME_PROP = "USERNAME";

	/**
	 * Standard constructor
	 */
	public IntercomButton(){
		// Shared counter: it is incremented, and then generateId's return value replaces it.
		_count = generateId("Intercom", ++_count);
		// Events
		eventsList.add(IP_PROP);
		// IP and the three door, gate and doorbell events are registered as events; the user name
		// is only a descriptor, not an event.
		eventsList.add(ON_DOOR_CLICK_PROP);
		eventsList.add(ON_GATE_CLICK_PROP);
		eventsList.add(ON_DOORBELL_PROP);
		// These map entries are separate from the fields; getPropertyValue reads the fields for
		// these ids, so getXMLCode writes the field commands, not these map values.
		eventTypes.put(IP_PROP, new OMLCommand(""));
		eventTypes.put(ON_DOOR_CLICK_PROP, new OMLCommand(""));
		eventTypes.put(ON_GATE_CLICK_PROP, new OMLCommand(""));
		eventTypes.put(ON_DOORBELL_PROP, new OMLCommand(""));
		
		// Text, the five command ids and a font entry; the command descriptors sit in the Events
		// category.
		newDescriptors = new IPropertyDescriptor[]{ 
				new TextPropertyDescriptor2("Shape.Text","Text","General",null),
				new TextPropertyDescriptor2(IP_PROP,"IP","Events",null),
				new TextPropertyDescriptor2(ON_DOOR_CLICK_PROP,"onDoorClick","Events",null),
				new TextPropertyDescriptor2(ON_GATE_CLICK_PROP,"onGateClick","Events",null),
				new TextPropertyDescriptor2(ON_DOORBELL_PROP,"onDoorbell","Events",null),
				new TextPropertyDescriptor2(USERNAME_PROP,"username","Events",null),
				new FontPropertyDescriptor("Font","Font")
		};
		descriptorsList.addAll(Arrays.asList(newDescriptors));
	}
	
	public OMLCommand getOnDoorClick() {
		return onDoorClick;
	}

	public void setOnDoorClick(OMLCommand onDoorClick) {
		this.onDoorClick = onDoorClick;
		firePropertyChange(ON_DOOR_CLICK_PROP, null, onDoorClick);
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// Each command id casts its value to OMLCommand, so a plain String for one of these ids
		// throws ClassCastException; all other ids go to the superclass.
		if(IP_PROP.equals(id))
			setIP((OMLCommand)value);
		else if(ON_DOOR_CLICK_PROP.equals(id))
			setOnDoorClick((OMLCommand)value);
		else if(ON_GATE_CLICK_PROP.equals(id))
			setOnGateClick((OMLCommand)value);
		else if(ON_DOORBELL_PROP.equals(id))
			setOnDoorbell((OMLCommand)value);
		else if(USERNAME_PROP.equals(id))
			setUserName((OMLCommand)value);
		else
			super.setPropertyValue(id, value);
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Returns the field object itself for a command id, so a caller that edits the result
		// changes this button's command.
		if(IP_PROP.equals(id))
			return getIP();
		else if(ON_DOOR_CLICK_PROP.equals(id))
			return getOnDoorClick();
		else if(ON_GATE_CLICK_PROP.equals(id))
			return getOnGateClick();
		else if(ON_DOORBELL_PROP.equals(id))
			return getOnDoorbell();
		else if(USERNAME_PROP.equals(id))
			return getUserName();
		else
			return super.getPropertyValue(id);
	}

	@Override
	public Element getXMLCode(Document document, Element rootElement) {
		
		// The superclass output is appended first, and then the type attribute tags the root as an
		// intercom.
		rootElement.appendChild(super.getXMLCode(document, rootElement));
		rootElement.setAttribute(TYPE_ATTR, TYPE);
		
		Element general = document.createElement(GENERAL_ELEMENT);
		general.setAttribute(TEXT_ATTR, (String)getPropertyValue("Shape.Text"));
		rootElement.appendChild(general);
		general.setAttribute(ID_ATTR, (String)getPropertyValue("Shape.id"));
		// The user name is written with getOryginalWithoutStrings, while the source and IP use
		// getOryginal in createEventNode.
		general.setAttribute(USERNAME_ATTR, ((OMLCommand)getPropertyValue(USERNAME_PROP)).getOryginalWithoutStrings());
		rootElement.appendChild(general);
		
		Element events = document.createElement("events");
		// Source and IP are written first as raw command text; the loop below skips both names so
		// they are not written twice.
		events.appendChild(createEventNode(document, "Source"));
		events.appendChild(createEventNode(document, IP_PROP));
		for(String s : getAvailableEvents()){
			if(IP_PROP.equals(s) || "Source".equals(s)) 
				continue;
			Element event = document.createElement("event");
			event.setAttribute("name", s);
			// Every other event goes through changeOMcommandToCLUrequest instead of being written
			// as raw text.
			event.appendChild(document.createTextNode(changeOMcommandToCLUrequest((OMLCommand)getPropertyValue(s))));
			events.appendChild(event);
		}
		rootElement.appendChild(events);
		
		// Returns a new, empty misc element that is not attached to rootElement.
		return document.createElement(MISC_ELEMENT);
	}
	
	/**
	 * Builds one event element named by id and holding the command's original text;
	 * getPropertyValue must return an OMLCommand for that id.
	 */
	private Element createEventNode(Document document, String id){
		Element element = document.createElement("event");
		element.setAttribute("name", id);
		element.appendChild(document.createTextNode(((OMLCommand)getPropertyValue(id)).getOryginal()));
		return element;
	}

	public String getSkinTypeName() {
		return "button";
	}

	public boolean isSkinAble() {
		return true;
	}

	public Image getIcon() {
		return IconImages.getImage("icons/vb/button16.png");
	}

	public List<OMLCommand> getAllOMLCommands(){
		// Appends the door click, gate click and doorbell commands to the superclass list; the IP
		// and user name commands are not added here.
		List<OMLCommand> list = super.getAllOMLCommands();
		list.add(getOnDoorClick());
		list.add(getOnGateClick());
		list.add(getOnDoorbell());
		return list;
	}

	public OMLCommand getOnGateClick() {
		return onGateClick;
	}

	/**
	 * Unlike the door-click and IP setters, this one fires no property change.
	 */
	public void setOnGateClick(OMLCommand onGateClick) {
		this.onGateClick = onGateClick;
	}

	public OMLCommand getOnDoorbell() {
		return onDoorbell;
	}

	public void setOnDoorbell(OMLCommand onDoorbell) {
		this.onDoorbell = onDoorbell;
	}
	
	public OMLCommand getIP() {
		return ip;
	}

	public void setIP(OMLCommand ip) {
		this.ip = ip;
		firePropertyChange(IP_PROP, null, ip);
	}
	
	public OMLCommand getUserName() {
		return userName;
	}

	public void setUserName(OMLCommand userName) {
		this.userName = userName;
	}

	public Object clone() throws CloneNotSupportedException {
		
		// Constructed fresh, so the clone gets its own id and the default events before the
		// copying below replaces them.
		IntercomButton b = new IntercomButton();

		//Set parent
		if(!this.getParent().isMain()){
			b.setParent(this.getParent());
		}
		// skin
		if(this.getSkin()!=null){
			b.setSkin(this.getSkin().copy());
		}
		
		// Sync time
		b.setSourceSyncTime(this.getSourceSyncTime());
		
		// Inline style property
		b.setInlineStyle(this.getInlineStyle());
		
		//Set class property
		b.setClassProp(this.getClassProp());
		
		// Initialized
		b.setInitialized(this.isInitialized());
		
		// Online
		b.setOnline(this.isOnline());

		// IP
		b.setIP(getIP());
		
		// Source property
		b.setSource(this.getSource());
		
		//On Door Click
		b.setOnDoorClick(getOnDoorClick());
		//On Gate Click
		b.setOnGateClick(getOnGateClick());
		//On Doorbell
		b.setOnDoorbell(getOnDoorbell());
		//User name
		b.setUserName(getUserName());
		
		// Set ID property if cut
		if(isCut())
			b.setId(this.getId());
		
		// Available events
		b.eventsList = new ArrayList<String>();
		// A new list holds the event names, so later additions to either button's list stay
		// separate.
		if(this.getAvailableEvents()!=null && !this.getAvailableEvents().isEmpty())
			for(String s : this.getAvailableEvents()){
				b.eventsList.add(s);
			}
		
		// OML Commands for every event
		b.eventTypes = new HashMap<String, OMLCommand>();
		// The new map holds the same OMLCommand objects as the original's map, just as the command
		// fields set above share their objects with the original.
		if(this.getEventTypes()!=null && !this.getEventTypes().isEmpty()){
			for(String s : getEventTypes().keySet()){
				b.eventTypes.put(s, getEventTypes().get(s));
			}
		}
				
		//Text property
		b.setText(this.getText());
		
		// Location, size, ZIndex
		b.setLocation(getLocation());
		b.setSize(getSize());
		b.setZ_index(getZ_index());
		
		return b;
	}
}
