/*
 * Models a button component with text, a font and a click command, exposed to the property sheet
 * through descriptors added in the constructor and routed by id in setPropertyValue and
 * getPropertyValue. getXMLCode writes a general element with id and text, an events element with
 * the sync time and one converted command per available event, and returns a misc element from the
 * font; readFromXML reads the same values back. updateCLUReferences rewrites ids inside the click
 * command and the superclass's data, and getAllOMLCommands includes the click command.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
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

public class Button extends ContainerComponent implements Cloneable {

    private static final long serialVersionUID = -1787805255304235113L;
    protected static final String TYPE = "button";
    /**
     * Counter shared by all buttons; the constructor pre-increments it and then stores whatever
     * generateId returns in its place.
     */
    protected static int _count = 0;
    private FontProperties font;
    /**
     * Starts as an empty command, so getAllOMLCommands, updateCLUReferences and getXMLCode have a
     * value before one is set.
     */
    private OMLCommand onClick = new OMLCommand("");
    private transient static Logger log = Logger.getLogger(Button.class);
    private transient IPropertyDescriptor newDescriptors[];
    /**
     * Property id of the click command; the same string is the event name in eventsList and
     * eventTypes.
     */
    public static final String ON_CLICK_PROP = "ONCLICK";

    public Button() {
        _count = generateId("Button", ++_count);
        font = new FontProperties();
        // Registering the event makes getXMLCode write it; eventTypes holds an empty command for
        // it until one is read or set.
        eventsList.add(ON_CLICK_PROP);
        eventTypes.put(ON_CLICK_PROP, new OMLCommand(""));
        newDescriptors = new IPropertyDescriptor[] {
                new TextPropertyDescriptor2("Shape.Text", "Text", "General", null),
                new TextPropertyDescriptor2(Button.ON_CLICK_PROP, "onClick", "Events", null), new FontPropertyDescriptor("Font", "Font") };
        // Appended to the descriptors the superclass collected, adding Text under General, onClick
        // under Events, and Font.
        descriptorsList.addAll(Arrays.asList(newDescriptors));

    }

    public Image getIcon() {
        return IconImages.getImage("icons/vb/button16.png");
    }

    public OMLCommand getOnClick() {
        return onClick;
    }

    public void setOnClick(OMLCommand oMLCommand) {
        this.onClick = oMLCommand;
        firePropertyChange(ON_CLICK_PROP, null, oMLCommand);
    }

    public void setFont(FontProperties fp) {
        this.font = fp;
        firePropertyChange("Font", null, fp);

    }

    public FontProperties getFont() {
        return font;
    }

    public void setPropertyValue(Object id, Object value) {
        // Only ONCLICK and Font are handled here; every other id, such as Shape.Text, goes to the
        // superclass.
        if (Button.ON_CLICK_PROP.equals(id)) {
            setOnClick((OMLCommand) value);
        } else if ("Font".equals(id)) {
            setFont((FontProperties) value);
        } else {
            super.setPropertyValue(id, value);
        }
    }

    public Object getPropertyValue(Object id) {
        if (Button.ON_CLICK_PROP.equals(id)) {
            return getOnClick();
        } else if ("Font".equals(id)) {
            return getFont();
        } else return super.getPropertyValue(id);
    }

    @Override
    public boolean updateCLUReferences(String oldIdComponentB, String newIDComponentB) {
        String oml = onClick.getOryginal();
        // indexOf matches the old id literally, while replaceAll below treats it as a regular
        // expression and the new id as a replacement string.
        boolean isChanged = oml.indexOf(oldIdComponentB) != -1;
        // The field is replaced directly, so no property change is fired for the new command.
        this.onClick = new OMLCommand(oml.replaceAll(oldIdComponentB, newIDComponentB));
        // The superclass runs even when onClick changed, so its references are updated too; the
        // result is true when either part changed.
        boolean superChanged = super.updateCLUReferences(oldIdComponentB, newIDComponentB);
        if (!isChanged) {
            if (!superChanged) return false;
        }
        return true;
    }

    @Override
    public Element getXMLCode(Document xml, Element root) {
        root.appendChild(super.getXMLCode(xml, root));
        root.setAttribute("type", Button.TYPE);

        //general properties
        Element generalEl = xml.createElement("general");
        generalEl.setAttribute("id", (String) getPropertyValue("Shape.id"));
        root.appendChild(generalEl);
        generalEl.setAttribute("text", (String) getPropertyValue("Shape.Text"));
        root.appendChild(generalEl);

        //event properties
        Element evnts = xml.createElement("events");
        // The sync time property is written as the events element's sync attribute.
        evnts.setAttribute("sync", (String) getPropertyValue("Source sync time"));
        for (String events : getAvailableEvents()) {
            Element e = xml.createElement("event");
            e.setAttribute("name", events);
            // For ONCLICK, getPropertyValue returns the onClick field; other event names go to the
            // superclass, and each command is converted before it is written.
            e.appendChild(xml.createTextNode(changeOMcommandToCLUrequest((OMLCommand) getPropertyValue(events))));
            evnts.appendChild(e);
        }
        root.appendChild(evnts);

        // additional properties
        Element skinMiscEl = xml.createElement("misc");
        Map<String, String> additionalProps = font.toMap();
        for (Map.Entry<String, String> entry : additionalProps.entrySet()) {
            skinMiscEl.setAttribute(entry.getKey(), entry.getValue());
        }

        // The misc element is returned rather than appended, leaving its placement to the caller.
        return skinMiscEl;

    }

    @Override
    public void readFromXML(Widget source, Node n) {
        super.readFromXML(source, n);
        Map<String, String> mE = getGeneralAttributes(n);
        Map<String, String> miscMap = getMiscAttributes(n);
        setPropertyValue("Shape.id", mE.get("id"));
        setPropertyValue("Shape.Text", mE.get("text"));
        int syncTime = 0;
        try {
            // A missing or non-numeric value, such as abc, is logged and leaves the sync time at
            // 0.
            syncTime = Integer.valueOf(getEventsSyncTime(n));
        } catch (Exception e) {
            log.warn("Incorrect time of refreshing the component: " + toString(), e);
        }
        setPropertyValue("Source sync time", syncTime);
        // Parsed events are merged into the existing map: matching names are overwritten, and
        // entries absent from the XML, such as the constructor's ONCLICK, stay.
        getEventTypes().putAll(getEvents(n));
        font.fromMap(miscMap);

    }

    public String getSkinTypeName() {
        return Button.TYPE;
    }

    public boolean isSkinAble() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        super.clone();

        Button c = new Button();

        if (!getParent().isMain()) {
            c.setParent(getParent());
        }

        // The skin is copied with copy() rather than shared; a null skin is left unset.
        if (getSkin() != null) {
            c.setSkin(getSkin().copy());
        }

        c.setSourceSyncTime(getSourceSyncTime());
        c.setInlineStyle(getInlineStyle());
        c.setClassProp(getClassProp());

        c.setInitialized(isInitialized());
        c.setOnline(isOnline());
        c.setSource(getSource());

        if (isCut()) {
            c.setId(getId());
        }

        c.eventsList = new ArrayList<String>();
        if (getAvailableEvents() != null && !getAvailableEvents().isEmpty()) {
            for (String availableEvent : getAvailableEvents()) {
                c.eventsList.add(availableEvent);
            }
        }

        c.eventTypes = new HashMap<String, OMLCommand>();
        if (getEventTypes() != null && !getEventTypes().isEmpty()) {
            for (String s : getEventTypes().keySet()) {
                // Event commands are shared with the original, not rebuilt from their text as
                // BeaconZone does.
                c.eventTypes.put(s, getEventTypes().get(s));
            }
        }

        c.setText(getText());
        // onClick and the font object are shared by reference; these setters also fire property
        // changes on the copy.
        c.setOnClick(getOnClick());
        c.setFont(getFont());

        c.setLocation(getLocation());

        c.setSize(getSize());

        c.setZ_index(getZ_index());
        return c;

    }

    @Override
    public List<OMLCommand> getAllOMLCommands() {
        List<OMLCommand> all = super.getAllOMLCommands();
        // The click command is appended after the superclass's commands.
        all.add(getOnClick());
        return all;
    }
}
