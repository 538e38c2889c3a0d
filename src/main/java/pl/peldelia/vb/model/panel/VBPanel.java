/*
 * Base of the panel components. It holds a font and a map of custom names, serves the Shape.Text,
 * Font and CustomName properties from its own fields, and passes any other property to
 * ContainerComponent. getXMLCode writes the panel and its source objects as DOM elements.
 * Subclasses supply getName and getType and set their own id and font in their constructors.
 */
package pl.peldelia.vb.model.panel;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.properties.model.FontProperties;

public abstract class VBPanel extends ContainerComponent implements Cloneable {

	private static final long serialVersionUID = 2859000248441805141L;
	protected static final String ID_ATTR = "id";
	protected static final String TEXT_ATTR = "text";

	private static final String TYPE_ATTR = "type";
	private static final String GENERAL_ELEMENT = "general";
	private static final String MISC_ELEMENT = "misc";
	/**
	 * Shared by all panels; this constructor and each subclass constructor shown take the next
	 * number.
	 */
	protected static int _count = 0;
	private FontProperties font;
	/**
	 * Kept sorted by feature name; getXMLCode reads each object's custom name from it by feature
	 * name.
	 */
	private Map<String, String> customNames = new TreeMap<String, String>();

	public VBPanel() {
		// Every panel first gets a ThermostatPanel-prefixed id, which the subclasses shown
		// overwrite.
		this.setId("ThermostatPanel" + _count++);
		font = new FontProperties();
		font.setRgb(ColorConstants.blue.getRGB());
		FontData fontData = font.getFontData();
		fontData.setStyle(2);
		font.setFontData(fontData);
		descriptorsList.clear();
	}

	public FontProperties getFont() {
		return font;
	}

	public abstract String getName();

	@Override
	public void setPropertyValue(Object propertyId, Object value) {
		if ("Shape.Text".equals(propertyId)) {
			setText(String.valueOf(value));
		} else if ("Font".equals(propertyId)) {
			setFont((FontProperties) value);
		} else if ("CustomName".equals(propertyId)) {
			// Unchecked cast: the value must be a Map of String to String, and it is stored as
			// given.
			setCustomNames((Map<String, String>) value);
		} else
			super.setPropertyValue(propertyId, value);

	}

	@Override
	public Object getPropertyValue(Object propertyId) {
		if ("Shape.Text".equals(propertyId)) {
			return text;
		} else if ("Font".equals(propertyId)) {
			return this.getFont();
		} else if ("CustomName".equals(propertyId)) {
			return this.getCustomNames();
		}
		return super.getPropertyValue(propertyId);
	}

	@Override
	public boolean updateCLUReferences(String firstChar, String secondChar) {
		// Panels report that no CLU reference was updated.
		return false;
	}

	public void setFont(FontProperties font) {
		this.font = font;
		// Listeners get the new font with a null old value.
		firePropertyChange("Font", null, font);
	}

	@Override
	public String getSkinTypeName() {
		return "";
	}

	@Override
	public boolean isSkinAble() {
		return false;
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/button16.png");
	}

	@Override
	public Element getXMLCode(Document doc, Element parent) {
		// The base element is appended to parent, then the type attribute and the general element
		// with text and id go onto parent itself.
		parent.appendChild(super.getXMLCode(doc, parent));
		parent.setAttribute(TYPE_ATTR, getType());
		Element general = doc.createElement(GENERAL_ELEMENT);
		general.setAttribute(TEXT_ATTR, (String) getPropertyValue("Shape.Text"));
		parent.appendChild(general);
		general.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
		parent.appendChild(general);

		Element objects = doc.createElement("objects");

		// The Source command's text is split on "|" and each part parsed back into an OMLCommand,
		// giving one object element with its CLU name, feature name and the custom name stored for
		// that feature.
		for (String element : Arrays.asList(((OMLCommand) getPropertyValue("Source")).toString().split("\\|"))) {
			OMLCommand command = new OMLCommand(element);
			Element object = doc.createElement("object");
			object.setAttribute("clu", command.getCluName());
			object.setAttribute("name", command.getFeatureName());
			object.setAttribute("customName", customNames.get(command.getFeatureName()));
			objects.appendChild(object);
		}
		parent.appendChild(objects);

		// The misc element holds the font attributes and is returned without being appended to
		// parent.
		Element misc = doc.createElement(MISC_ELEMENT);
		for (Map.Entry<String, String> entry : getFont().toMap().entrySet())
			misc.setAttribute(entry.getKey(), entry.getValue());
		return misc;
	}

	public abstract String getType();

	public Map<String, String> getCustomNames() {
		return customNames;
	}

	public void setCustomNames(Map<String, String> customNames) {
		this.customNames = customNames;
	}

}
