package pl.peldelia.vb.model;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;

/**
 * Model component. Represents a view of the image component.	
 * Contains properties corresponding to the properties of the component
 */
public class ImageLabel extends ContainerComponent implements Cloneable{

	private static final String IMG_ATTR = "img";
	private static final String MISC_ELEMENT = "misc";
	private static final String ID_ATTR = "id";
	private static final String GENERAL_ELEMENT = "general";
	private static final String TYPE_ATTR = "type";
	
	private static final long serialVersionUID = -1853735671634051227L;

	public static final String TYPE = "image";
	
	private static int _count = 0;

	private String fileName;
	
	/**
	 * Pixel dimensions kept apart from the inherited size. Only generateDimensionAttributes and
	 * clone read them.
	 */
	private Dimension dimensions;
	
	public Dimension getDimensions() {
		return dimensions;
	}

	public void setDimensions(Dimension dimensions) {
		this.dimensions = dimensions;
	}

	/**
	 * Standard constructor
	 */
	public ImageLabel(){
		_count = generateId("Image",++_count);
	}
	
	/**
	 * Gets the icon on the browser / graphical view
	 */
	public Image getIcon(){
		return IconImages.getImage("icons/vb/image16.png");
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @see pl.peldelia.vb.model.ContainerComponent#getXMLCode(org.w3c.dom.Document, org.w3c.dom.Element)
	 */
	public Element getXMLCode(Document document, Element rootElement){
		rootElement.appendChild(super.getXMLCode(document, rootElement));
		rootElement.setAttribute(TYPE_ATTR, TYPE);
		
		Element general = document.createElement(GENERAL_ELEMENT);
		general.setAttribute(ID_ATTR, (String)getPropertyValue("Shape.id"));
		rootElement.appendChild(general);
		
		Element misc = document.createElement(MISC_ELEMENT);
		// The misc element is returned without being attached to rootElement, and neither
		// dimensions nor events are written here.
		misc.setAttribute(IMG_ATTR, this.fileName);
		
		return misc;
	}
	
	/**
	 * Values are written as plain integers, e.g. 640 by 480 gives width "640" and height "480".
	 * Dimensions never set (e.g. read from XML) give the widget's size, as for other widgets.
	 */
	protected void generateDimensionAttributes(Element misc){
		if (this.dimensions == null) {
			super.generateDimensionAttributes(misc);
			return;
		}
		misc.setAttribute("width", this.dimensions.width + "");
		misc.setAttribute("height", this.dimensions.height + "");
	}
	
	@Override
	public void readFromXML(Widget control,Node rootNode) {
		super.readFromXML(control,rootNode);
		Map<String, String> generalMap = getGeneralAttributes(rootNode);
		Map<String, String> miscMap = getMiscAttributes(rootNode);
		
		setPropertyValue("Shape.id", generalMap.get(ID_ATTR));
		// Only the id and the image file are read back; dimensions keep whatever value they
		// already had.
		setFileName(miscMap.get(IMG_ATTR));
	}

	public String getSkinTypeName(){
		// The image is not skinnable, so it has no skin type name.
		return "";
	}
	
	public boolean isSkinAble(){
		return false;
	}
	
	public Object clone() throws CloneNotSupportedException {

		ImageLabel l = new ImageLabel();
		
		//Set parent
		if(!this.getParent().isMain()){
			l.setParent(this.getParent());
		}
		// skin
		if(this.getSkin()!=null){
			l.setSkin(this.getSkin().copy());
		}
		
		// Sync time
		l.setSourceSyncTime(this.getSourceSyncTime());
		
		// Inline style property
		l.setInlineStyle(this.getInlineStyle());
		
		//Set class property
		l.setClassProp(this.getClassProp());
		
		// Initialized
		l.setInitialized(this.isInitialized());
		
		// Online
		l.setOnline(this.isOnline());
		
		// Source property
		l.setSource(this.getSource());
		
		// Set ID property if cut
		if(isCut())
			l.setId(this.getId());
		
		// Available events
		l.eventsList = new ArrayList<String>();
		if(this.getAvailableEvents()!=null && !this.getAvailableEvents().isEmpty())
			for(String s : this.getAvailableEvents()){
				l.eventsList.add(s);
			}
		
		// OML Commands for every event
		l.eventTypes = new HashMap<String, OMLCommand>();
		if(this.getEventTypes()!=null && !this.getEventTypes().isEmpty()){
			for(String s : getEventTypes().keySet()){
				// The map is new, but the OMLCommand instances are shared with the original.
				l.eventTypes.put(s, getEventTypes().get(s));
			}
		}
		
		l.setFileName(getFileName());
		l.setLocation(getLocation());
		l.setSize(getSize());
		l.setZ_index(getZ_index());
		// An independent copy of the dimensions, so resizing one leaves the other unchanged.
		// Stays null if dimensions were never set.
		l.dimensions  = dimensions == null ? null : new Dimension(dimensions);
		return l;
	}


}
