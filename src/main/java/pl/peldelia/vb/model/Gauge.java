/*
 * Holds the editor model of a gauge: a text, a float range (min and max) and a list of image
 * names. These are exposed as properties to the property sheet and written to or read from an XML
 * DOM. Property ids pass through setPropertyValue and getPropertyValue to typed setters, which
 * fire change events. Setting the Source command can fill the range from that command, but only
 * until the range has been set once. clone builds a new gauge field by field instead of calling
 * Object.clone.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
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
import pl.peldelia.vb.validators.FloatValidator;
import pl.peldelia.vb.validators.FloatValueValidator;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;

/**
 * Model component. Represents a view of the gauge component. 
 * Contains properties corresponding to the properties of the component
 */
public class Gauge extends ContainerComponent implements Cloneable {

	private static final long serialVersionUID = 7966418768481535063L;

	protected static final String TYPE = "gauge";
	/**
	 * Shared by all instances; each constructor increments it and then stores back whatever
	 * generateId returns.
	 */
	private static int _count = 0;
	private static final String MAX_RANGE_NAME = "max";
	private static final String MIN_RANGE_NAME = "min";
	/**
	 * Image names that getXMLCode writes as image elements; clone gives the copy its own list
	 * holding the same strings.
	 */
	private List<String> graphicsList = new LinkedList<String>();
	private float maxValue = 100;
	private float minValue = 0;
	/**
	 * Starts false and becomes true on the first call of either range setter, including calls made
	 * by readFromXML, by clone and by the Source seeding itself; once true, a new Source no longer
	 * overwrites the range.
	 */
	private boolean edited = false;

	/**
	 * A variable which stores the model component property descriptors
	 */
	private transient IPropertyDescriptor[] newDescriptors;

	/**
	 * Standard constructor
	 */
	public Gauge(){
		_count = generateId("Gauge", ++_count);
		// Adds three editable entries to the inherited descriptor list: the text and the two range
		// bounds, each bound with its own validator; these ids must match the keys handled in
		// setPropertyValue and getPropertyValue.
		newDescriptors = new IPropertyDescriptor[]{
				new TextPropertyDescriptor2("Shape.Text","Text","General",null),
				new TextPropertyDescriptor2(MAX_RANGE_NAME,"Max value","General",new FloatValidator()),
				new TextPropertyDescriptor2(MIN_RANGE_NAME,"Min value","General",new FloatValueValidator()),
		};
		descriptorsList.addAll(Arrays.asList(newDescriptors));
		//Default size of the rectangle
		size = new Dimension(120, 20);
	}

	/**
	 * Gets the icon on the browser / graphical view
	 */
	public Image getIcon(){
		return IconImages.getImage("icons/vb/gauge16.png");
	}


	/**
	 * Range values may arrive as any object and are parsed from its toString, so a String "25" and
	 * a Float 25.0 both give 25.0f; text that is not a float makes Float.valueOf throw
	 * NumberFormatException.
	 */
	public void setPropertyValue(Object id, Object value){
		if(MAX_RANGE_NAME.equals(id)){
			setMaxValue(Float.valueOf(value.toString()));
		}else if(MIN_RANGE_NAME.equals(id)){
			setMinValue(Float.valueOf(value.toString()));
		}else if("Source".equals(id)){
			// The new source is parsed as an OMLCommand; a non-null result is read as the minimum
			// at index 0 and the maximum at index 1.
			String[] range = OMLCommand.getFeatureRangeInCommandIfExists(new OMLCommand(value.toString()));
			// Min is set before max, and both go through setPropertyValue, which marks the range
			// edited, so only the first source that carries a range fills it in.
			if(range!=null && !edited){
				setPropertyValue(MIN_RANGE_NAME,range[0]);
				setPropertyValue(MAX_RANGE_NAME,range[1]);
			}
			// The superclass stores the source itself whether or not a range was found.
			super.setPropertyValue(id, value);
		}else{
			super.setPropertyValue(id, value);
		}
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Bounds are returned as strings, e.g. a max of 100f becomes "100.0", which
		// setPropertyValue parses back to the same float.
		if(MAX_RANGE_NAME.equals(id))
			return String.valueOf(getMaxValue());
		else if(MIN_RANGE_NAME.equals(id))
			return String.valueOf(getMinValue());
		else
			return super.getPropertyValue(id);
	}

	public float getMinValue() {
		return minValue;
	}

	/**
	 * Marks the range edited and notifies listeners under Shape.minValue.
	 */
	public void setMinValue(float minValue) {
		this.edited = true;
		this.minValue = minValue;
		firePropertyChange("Shape.minValue", null, minValue);
	}

	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * Marks the range edited and notifies listeners under Shape.maxValue.
	 */
	public void setMaxValue(float maxValue) {
		this.edited = true;
		this.maxValue = maxValue;
		firePropertyChange("Shape.maxValue", null, maxValue);
	}

	public List<String> getGraphicsList() {
		return graphicsList;
	}

	public void setGraphicsList(List<String> graphicsList) {
		this.graphicsList = graphicsList;
	}

	/**
	 * @see pl.peldelia.vb.model.ContainerComponent#getXMLCode(org.w3c.dom.Document, org.w3c.dom.Element)
	 */
	public Element getXMLCode(Document document, Element rootElement) {
		// The superclass output is appended first, and then the type attribute tags the root as a
		// gauge.
		rootElement.appendChild(super.getXMLCode(document, rootElement));
		rootElement.setAttribute("type", TYPE);
		
		Element general = document.createElement("general");
		general.setAttribute("id", (String)getPropertyValue("Shape.id"));
		rootElement.appendChild(general);
		
		general.setAttribute("text",(String)getPropertyValue("Shape.Text"));
		rootElement.appendChild(general);
		
		Element events = document.createElement("events");
		events.setAttribute("sync", (String)getPropertyValue("Source sync time"));
		// Each available event becomes one event element whose text is the command converted by
		// changeOMcommandToCLUrequest; the cast expects getPropertyValue to return an OMLCommand
		// for every event name.
		for(String s : getAvailableEvents()){
			Element event = document.createElement("event");
			event.setAttribute("name", s);
			event.appendChild(document.createTextNode(changeOMcommandToCLUrequest((OMLCommand)getPropertyValue(s))));
			events.appendChild(event);
		}
		rootElement.appendChild(events);
		
		Element misc = document.createElement("misc");
		// Bounds are written in the same string form that getPropertyValue produces and that
		// readFromXML reads back from the misc attributes.
		misc.setAttribute(MAX_RANGE_NAME, String.valueOf(getPropertyValue(MAX_RANGE_NAME)));
		misc.setAttribute(MIN_RANGE_NAME, String.valueOf(getPropertyValue(MIN_RANGE_NAME)));
		rootElement.appendChild(misc);
		
		// Image names are added as image children of the events element, after the event entries.
		for(String graph : graphicsList){
			Element g = document.createElement("image");
			g.appendChild(document.createTextNode(graph));
			events.appendChild(g);
		}
		rootElement.appendChild(events);
		// Returns the misc element, which is already attached to rootElement.
		return misc;
	}

	@Override
	public void readFromXML(Widget control,Node rootNode) {
		// Superclass state is read first; the two maps come from the general and misc children of
		// the same node.
		super.readFromXML(control,rootNode);
		Map<String, String> generalMap = getGeneralAttributes(rootNode);
		Map<String, String> miscMap = getMiscAttributes(rootNode);
		
		setPropertyValue("Shape.Text", generalMap.get("text"));
		
		setPropertyValue("Shape.id", generalMap.get("id"));
		
		// A missing or non-integer sync attribute leaves the time at 0 and logs a warning instead
		// of stopping the read.
		int time=0;
		try{
			time=Integer.valueOf(getEventsSyncTime(rootNode));
		}catch(Exception e){
			log.warn("Incorrect time of refreshing the component: " + this.toString(),e);
		}
		setPropertyValue("Source sync time", time);
		
		// Events from the XML are merged into the existing map, replacing entries with the same
		// name and keeping the rest.
		getEventTypes().putAll(getEvents(rootNode));
		
		// Loading the range through setPropertyValue marks it edited, so a later Source change
		// keeps these bounds.
		setPropertyValue(MAX_RANGE_NAME, miscMap.get(MAX_RANGE_NAME));
		setPropertyValue(MIN_RANGE_NAME, miscMap.get(MIN_RANGE_NAME));
	}

	private static transient Logger log = Logger.getLogger(Gauge.class);


	public String getSkinTypeName() {
		return TYPE;
	}

	public boolean isSkinAble(){
		return true;
	}
	
	public Object clone() throws CloneNotSupportedException {

		// A fresh Gauge gets a newly generated id and the default descriptors; the original's id
		// is copied over it only when the original is cut.
		Gauge g = new Gauge();
		//Set parent
		if(!this.getParent().isMain()){
			g.setParent(this.getParent());
		}
		// skin
		if(this.getSkin()!=null){
			g.setSkin(this.getSkin().copy());
		}
		
		// Sync time
		g.setSourceSyncTime(this.getSourceSyncTime());
		
		// Inline style property
		g.setInlineStyle(this.getInlineStyle());
		
		//Set class property
		g.setClassProp(this.getClassProp());
		
		// Initialized
		g.setInitialized(this.isInitialized());
		
		// Online
		g.setOnline(this.isOnline());
		
		// Source property
		g.setSource(this.getSource());
		
		// Set ID property if cut
		if(isCut())
			g.setId(this.getId());
		
		// Available events
		g.eventsList = new ArrayList<String>();
		// New collections are built, so adding events to the clone leaves the original's list
		// alone.
		if(this.getAvailableEvents()!=null && !this.getAvailableEvents().isEmpty())
			for(String s : this.getAvailableEvents()){
				g.eventsList.add(s);
			}
		
		// OML Commands for every event
		g.eventTypes = new HashMap<String, OMLCommand>();
		// The same OMLCommand objects are put into the new map, so both gauges share them.
		if(this.getEventTypes()!=null && !this.getEventTypes().isEmpty()){
			for(String s : getEventTypes().keySet()){
				g.eventTypes.put(s, getEventTypes().get(s));
			}
		}
		
		// Set text property
		g.setText(getText());
		
		// Max and min value
		g.setMaxValue(getMaxValue());
		// Both range setters fire change events and mark the clone's range edited, so a later
		// Source on the clone will not reseed it.
		g.setMinValue(getMinValue());
		
		// List of images
		g.graphicsList = new ArrayList<String>();
		if(this.getGraphicsList()!=null && !this.getGraphicsList().isEmpty())
			for(String s : this.getGraphicsList()){
				g.graphicsList.add(s);
			}
		
		// Location, size, ZIndex
		g.setLocation(getLocation());
		g.setSize(getSize());
		g.setZ_index(getZ_index());
		
		
		return g;
	}


}
