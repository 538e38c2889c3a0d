/*
 * A designer model for a text link that holds a page name, drawn by default in a blue italic font
 * and skinned as "button". Its text, page name and font are edited through three property
 * descriptors, and each setter fires a property change under that property's id. getXMLCode writes
 * the values as a "general" element with text, id and page attributes, plus a "misc" element
 * holding the font's map entries. readFromXML reads them back, and clone builds a new instance
 * field by field.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.descriptors.FontPropertyDescriptor;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;
import pl.peldelia.vb.properties.model.FontProperties;

public class LinkButton extends ContainerComponent implements Cloneable {

	private static final String MISC_ELEMENT = "misc";
	private static final String PAGE_ATTR = "page";
	private static final String ID_ATTR = "id";
	private static final String TEXT_ATTR = "text";
	private static final String GENERAL_ELEMENT = "general";
	private static final String TYPE_ATTR = "type";
	private static final long serialVersionUID = 766710796486208863L;
	private static int _count=0;

	protected static final String TYPE = "link";
	
	private static final String TEXT_PROP = "Shape.Text";
	private static final String PAGE_PROP = "Page";
	private transient IPropertyDescriptor[] newDescriptors;
	
	private String pageName = "";

	private FontProperties font;

	public LinkButton() {
		// The class-wide counter is incremented first and then overwritten with generateId's
		// result, so the next constructor starts from that value.
		_count = generateId("Link", ++_count);
		font = new FontProperties();
		// The FontData is fetched, made italic and stored back with setFontData.
		font.setRgb(ColorConstants.blue.getRGB());
		FontData fontData = font.getFontData();
		fontData.setStyle(SWT.ITALIC);
		font.setFontData(fontData);
		newDescriptors = new IPropertyDescriptor[] {
				new TextPropertyDescriptor2(TEXT_PROP, "Text","General", null),
				new TextPropertyDescriptor2(PAGE_PROP, "PageName", "General", null),
				new FontPropertyDescriptor("Font", "Font"),
		};

		// These three ids must match the keys tested in setPropertyValue and getPropertyValue, or
		// property-sheet edits fall through to the superclass.
		descriptorsList.addAll(Arrays.asList(newDescriptors));		
	}


	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/button16.png");
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
		firePropertyChange(TEXT_PROP, null, text);
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
		firePropertyChange(PAGE_PROP, null, pageName);
	}

	/**
	 * @param font
	 *            the font to set
	 */
	public void setFont(FontProperties font) {
		this.font = font;
		firePropertyChange("Font", null, font);
	}

	/**
	 * @return the font
	 */
	public FontProperties getFont() {
		return font;
	}

	@Override
	public void setPropertyValue(Object idProperty, Object valueProperty) {
		// Text and page values go through String.valueOf, so a null value is stored as the text
		// "null". A "Font" value that is not a FontProperties throws ClassCastException, and
		// unknown ids go to the superclass.
		if(TEXT_PROP.equals(idProperty)) {
			setText(String.valueOf(valueProperty));
		}else if(PAGE_PROP.equals(idProperty)) {
			setPageName(String.valueOf(valueProperty));
		} else if("Font".equals(idProperty)) {
			setFont((FontProperties) valueProperty);
		} else {
			super.setPropertyValue(idProperty, valueProperty);
		}
	}

	@Override
	public Object getPropertyValue(Object idProperty) {
		if(TEXT_PROP.equals(idProperty))
			return text;
		if(PAGE_PROP.equals(idProperty)) {
			return getPageName();
		}
		if("Font".equals(idProperty)) {
			return getFont();
		} else {
			return super.getPropertyValue(idProperty);
		}
	}

	@Override
	public boolean updateCLUReferences(String old, String nev){
		// Returns false for any names and changes nothing.
		return false;
	}

	@Override
	public Element getXMLCode(Document doc, Element element) {
		// The superclass's element is appended first, then the type attribute marks this element
		// as a link.
		element.appendChild(super.getXMLCode(doc, element));
		element.setAttribute(TYPE_ATTR, TYPE);
		Element el = doc.createElement(GENERAL_ELEMENT);
		el.setAttribute(TEXT_ATTR, (String) getPropertyValue(TEXT_PROP));
		element.appendChild(el);
		// Appending the same "general" element again only moves it within element, so it appears
		// once, carrying all three attributes.
		el.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
		element.appendChild(el);
		el.setAttribute(PAGE_ATTR, (String) getPropertyValue(PAGE_PROP));
		element.appendChild(el);
		// The font settings go into a separate "misc" element, one attribute per map entry, which
		// is returned to the caller rather than appended here.
		Element element2 = doc.createElement(MISC_ELEMENT);
		Set<Map.Entry<String,String>> entrySet = font.toMap().entrySet();
		for(Map.Entry<String, String> entry : entrySet) {
			element2.setAttribute(entry.getKey(), entry.getValue());
		}
		return element2;
	}

	@Override
	public void readFromXML(Widget parent, Node node) {
		super.readFromXML(parent, node);
		// Attributes missing from the node reach setPropertyValue as null and so become the text
		// "null".
		Map<String, String> general = getGeneralAttributes(node);
		Map<String, String> misc = getMiscAttributes(node);
		setPropertyValue(TEXT_PROP, general.get(TEXT_ATTR));
		setPropertyValue("Shape.id", general.get(ID_ATTR));
		setPropertyValue(PAGE_PROP, general.get(PAGE_ATTR));
		// The font is updated in place from the misc map, without calling setFont.
		font.fromMap(misc);
	}

	@Override
	public String getSkinTypeName() {
		return "button";
	}

	@Override
	public boolean isSkinAble() {
		return true;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The new instance carries its constructor-made id; the source's id is copied only when
		// the source is marked as cut. getParent() must be non-null, and the parent is reused only
		// when it is not the main container.
		LinkButton duplicate = new LinkButton();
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
		// The new event collections hold the same names and the same OMLCommand references, but
		// adding to or removing from one does not change the other.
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
		// The font settings are copied into the duplicate's own font object, so each link can change its font independently.
		FontProperties fontCopy = duplicate.getFont();
		fontCopy.fromMap(this.getFont().toMap());
		duplicate.setFont(fontCopy);
		duplicate.setPageName(this.getPageName());
		duplicate.setLocation(this.getLocation());
		duplicate.setSize(this.getSize());
		duplicate.setZ_index(this.getZ_index());
		return duplicate;
	}
}
