/*
 * Models a thermostat button on a visual page: it holds a display text, a font, a map from feature
 * names to custom labels and a show-temperature flag, and exposes them to a property sheet through
 * the descriptors added in the constructor. setPropertyValue and getPropertyValue route those keys
 * to the typed accessors and pass every other key to the superclass. getXMLCode writes the text,
 * id, flag and one node per thermostat command, and readFromXML reads back the text, id, flag and
 * font. Changing the flag may also swap the application skin, so it needs a parent to be attached.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.Messages;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.properties.descriptors.BooleanPropertyDescriptor;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;
import pl.peldelia.vb.properties.descriptors.FontPropertyDescriptor;
import pl.peldelia.vb.properties.model.FontProperties;
import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.vb.ui.skin.SkinCatalog;

public class ThermostatButton extends ContainerComponent implements Cloneable {
	private static final long serialVersionUID = 7244403850915890798L;

	private static final String ID_ATTR = "id";
	private static final String TEXT_ATTR = "text";
	private static final String TYPE_ATTR = "type";
	private static final String GENERAL_ELEMENT = "general";
	private static final String MISC_ELEMENT = "misc";
	private static final String SHOW_TEMPERATURE_ATTR = "showTemperature";
	public static final String SHOW_TEMPERATURE_PROP = "showTemperature";

	/**
	 * Shared by every instance: each constructor call increments it and then stores whatever
	 * generateId returns, so clone advances it too.
	 */
	private static int _count = 0;
	/**
	 * Transient, so it is not serialized; only the constructor fills it.
	 */
	private transient IPropertyDescriptor[] newDescriptors;
	private FontProperties font;
	/**
	 * Keys are feature names as they appear after "->" in the text, and values replace them in
	 * getText and getXMLCode; an empty value leaves the name unchanged.
	 */
	private Map<String, String> customNames = new TreeMap<>();

	 private boolean showTemperature = false;

	private static final String TYPE = "thermostat";

	/**
	 * Defaults are a blue italic font, three descriptors appended to the inherited list and the
	 * "Termometr" skin, which is the skin setShowTemperature picks for the initial false flag.
	 */
	public ThermostatButton() {
		_count = generateId("Thermostat", ++_count);
		font = new FontProperties();
		font.setRgb(ColorConstants.blue.getRGB());
		FontData fontData = font.getFontData();
		fontData.setStyle(SWT.ITALIC);
		font.setFontData(fontData);

		newDescriptors = new IPropertyDescriptor[] {
				new TextPropertyDescriptor2("Shape.Text", "Text", "General", null),
				new FontPropertyDescriptor("Font", "Font"),
				new BooleanPropertyDescriptor(SHOW_TEMPERATURE_PROP, Messages.common_lblShowTemp, "General")};

		descriptorsList.addAll(Arrays.asList(newDescriptors));
		setDefaultSkinName("Termometr");
	}

	public FontProperties getFont() {
		return font;
	}

	@Override
	public void setPropertyValue(Object key, Object value) {
		if ("Shape.Text".equals(key)) {
			setText(String.valueOf(value));
		} else if ("Font".equals(key)) {
			setFont((FontProperties) value);
		} else if ("Source".equals(key)) {
			// A new source also overwrites the text with its string form before the superclass
			// stores the source itself.
			setText(String.valueOf(value));
			super.setPropertyValue(key, value);
		} else if ("CustomName".equals(key)) {
			// Unchecked cast; a null value is ignored by setCustomNames, which keeps the old map.
			setCustomNames((Map<String, String>) value);
		} else if (SHOW_TEMPERATURE_PROP.equals(key)) {
			setShowTemperature((Boolean)value);
		} else {
			super.setPropertyValue(key, value);
		}
	}

	@Override
	public Object getPropertyValue(Object key) {
		if ("Shape.Text".equals(key)) {
			// Returns the raw field, not the resolved label from getText, so the "prefix->name"
			// form survives a round trip through the property sheet.
			return text;
		} else if ("Font".equals(key)) {
			return getFont();
		} else if ("CustomName".equals(key)) {
			return getCustomNames();
		} else if (SHOW_TEMPERATURE_PROP.equals(key)) {
			return isShowTemperature();
		}
		return super.getPropertyValue(key);
	}

	@Override
	public boolean updateCLUReferences(final String from, final String to) {
		return false;
	}

	@Override
	public Element getXMLCode(Document xmlDocument, Element parent) {
		parent.appendChild(super.getXMLCode(xmlDocument, parent));
		parent.setAttribute(TYPE_ATTR, TYPE);

		Element general = xmlDocument.createElement(GENERAL_ELEMENT);

		// Example: text "Heating->Room1" gives "Room1", and if customNames maps "Room1" to "Living
		// room" the attribute becomes "Living room"; for "a->b->c" only "b" is kept.
		String eventName = (String) getPropertyValue("Shape.Text");
		if (eventName.contains("->")) {
			eventName = eventName.split("->")[1];
		}
		final String customName = getCustomNames().get(eventName);
		if (customName != null && !customName.isEmpty()) {
			eventName = customName;
		}

		general.setAttribute(TEXT_ATTR, eventName);
		parent.appendChild(general);
		general.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
		parent.appendChild(general);

		// The cast unboxes the Boolean that getPropertyValue returns from isShowTemperature.
		general.setAttribute(SHOW_TEMPERATURE_ATTR, Boolean.toString((boolean) getPropertyValue(SHOW_TEMPERATURE_PROP)));
		parent.appendChild(general);

		Element actionsElement = xmlDocument.createElement("thermostats");
		// The source's string form holds one command per thermostat, separated by "|"; each piece
		// is parsed again so its feature name and that name's custom label can be written.
		for (final String thermostat : Arrays.asList(((OMLCommand) getPropertyValue("Source")).toString().split("\\|"))) {
			final OMLCommand omlCommandThermostat = new OMLCommand(thermostat);
			final Element actionNode = xmlDocument.createElement("thermostat");
			actionNode.setAttribute("name", omlCommandThermostat.getFeatureName());
			actionNode.setAttribute("customName",  getCustomNames().get(omlCommandThermostat.getFeatureName()));

			actionsElement.appendChild(actionNode);
		}

		parent.appendChild(actionsElement);

		Element misc = xmlDocument.createElement(MISC_ELEMENT);
		for (final Map.Entry<String, String> entry : font.toMap().entrySet()) {
			misc.setAttribute(entry.getKey(), entry.getValue());
		}

		// The misc element carries the font settings as attributes and is handed back to the
		// caller rather than appended here.
		return misc;
	}

	@Override
	public void readFromXML(Widget root, Node xmlTree) {
		super.readFromXML(root, xmlTree);

		final Map<String, String> generalAttributes = getGeneralAttributes(xmlTree);
		final Map<String, String> misc = getMiscAttributes(xmlTree);

		setPropertyValue("Shape.Text", generalAttributes.get(TEXT_ATTR));
		setPropertyValue("Shape.id", generalAttributes.get(ID_ATTR));

		// Boolean.valueOf yields true only for "true" in any letter case, so a missing attribute
		// means false; going through setPropertyValue reaches setShowTemperature, which may switch
		// the skin and needs a parent.
		setPropertyValue(SHOW_TEMPERATURE_PROP, Boolean.valueOf(generalAttributes.get(SHOW_TEMPERATURE_ATTR)));

		// Updates the existing font object in place rather than replacing it.
		font.fromMap(misc);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The constructor gives the clone a freshly generated id and advances the shared counter;
		// the original id is copied below only when the component is cut.
		final ThermostatButton clone = new ThermostatButton();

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

		// New collections keep later edits to the clone apart from the original, though the
		// OMLCommand values in eventTypes are the same objects.
		clone.eventsList = new ArrayList<String>();
		if (getAvailableEvents() != null && !getAvailableEvents().isEmpty()) {
			for (final String actionName : getAvailableEvents()) {
				clone.eventsList.add(actionName);
			}
		}

		clone.eventTypes = new HashMap<String, OMLCommand>();
		if (getEventTypes() != null && !getEventTypes().isEmpty()) {
			for (final String actionName : getEventTypes().keySet()) {
				clone.eventTypes.put(actionName, getEventTypes().get(actionName));
			}
		}

		clone.setCustomNames(new TreeMap<>(getCustomNames()));
		// super.getText gives the raw text; the override would store the resolved label and lose
		// the "->" prefix.
		clone.setText(super.getText());
		// The same FontProperties object is assigned, so both components refer to it.
		clone.setFont(getFont());
		// Assigned directly, bypassing setShowTemperature, so no skin lookup or change event
		// happens; the skin was already copied above.
		clone.showTemperature = isShowTemperature();
		
		clone.setLocation(getLocation());
		clone.setSize(getSize());
		clone.setZ_index(getZ_index());

		return clone;
	}

	public void setFont(FontProperties font) {
		this.font = font;
		// The old value is passed as null, so the event fires even when the same font is set
		// again.
		firePropertyChange("Font", null, font);
	}

	@Override
	public String getSkinTypeName() {
		// Also the skin type used in setShowTemperature's catalog lookup.
		return "button"; 
	}

	@Override
	public boolean isSkinAble() {
		return true;
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/button16.png");
	}
	
	@Override
	public String getText() {
		String output = super.getText();
		// Same resolution as in getXMLCode: the part after the first "->", then its custom label
		// if one is set.
		if (output.contains("->")) {
			output = output.split("->")[1];
		}

		final String customName = getCustomNames().get(output);
		if (customName != null && !customName.isEmpty()) {
			output = customName;
		}

		return output;
	}
	
	public Map<String, String> getCustomNames() {
		// Recreates an empty TreeMap when the field is null, so callers never get null.
		if (customNames == null) {
			customNames = new TreeMap<>();
		}
		return customNames;
	}

	public void setCustomNames(final Map<String, String> customNames) {
		// The given map is stored by reference, so later changes to it show up here.
		if (customNames != null) {
			this.customNames = customNames;
		}
	}

	public boolean isShowTemperature() {
		return showTemperature;
	}

	/**
	 * Needs a parent whose root container is reachable, since the skin catalog is looked up
	 * through it before anything else.
	 */
	public void setShowTemperature(boolean showTemperature) {
        // switch to the application skin matching the display mode, if the skin catalog has it
        final SkinCatalog appSkinCatalog = ImageLoader.getSkinCatalog(getParent().getRootContainer().getAppSkinName());
        if (appSkinCatalog != null) {
        	// True selects "Thermostat_button" and false "Termometr"; the skin is replaced only
        	// when the catalog has that name for type "button", otherwise the current skin stays.
        	final String skinName = showTemperature ? "Thermostat_button" : "Termometr";
        	if (appSkinCatalog.getSkinEntry(skinName, this.getSkinTypeName()) != null) {
                final SkinProperties skinProperties = new SkinProperties();
                skinProperties.setSkinType(SkinType.APPSKIN);
                skinProperties.setSkinName(skinName);
                setSkin(skinProperties);
        	}
        }
        // The event fires only on a real change. The field is assigned first, so listeners
        // calling isShowTemperature see the new value.
        if(this.showTemperature!=showTemperature){
        	final boolean oldShowTemperature = this.showTemperature;
        	this.showTemperature = showTemperature;
        	firePropertyChange(SHOW_TEMPERATURE_PROP, oldShowTemperature, showTemperature);
        }

		this.showTemperature = showTemperature;
	}

	
	
}
