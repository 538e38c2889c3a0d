/*
 * Models a slider component for the visual builder: a float value between a minimum and a maximum,
 * an orientation and one onSlide command. Edits arrive as objects through setPropertyValue, are
 * parsed from their text and passed to the typed setters, which store the field and fire a
 * property change; getPropertyValue hands the numbers back as strings. getXMLCode writes general,
 * events and misc elements after the superclass output, and readFromXML reads the same elements
 * back through setPropertyValue. The edited flag ties these together: once min or max has been
 * set, a newly assigned onSlide command no longer overwrites the range.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

public class Slider extends ContainerComponent implements Cloneable {
    private static final String VALUE_ATTR = "value";
    private static final String MIN_ATTR = "min";
    private static final String MAX_ATTR = "max";
    private static final String NAME_ATTR = "name";
    private static final String SYNC_ATTR = "sync";
    private static final String ID_ATTR = "id";
    private static final String TYPE_ATTR = "type";
    private static final long serialVersionUID = 7966418768481535063L;
    protected final static String TYPE = "slider";
    /**
     * Shared by every Slider; each constructor pre-increments it and stores whatever generateId
     * returns.
     */
    private static int _count = 0;
    public final static int HORIZONTAL_ORIENTATION = 0;
    public final static int VERTICAL_ORIENTATION = 1;

    public final static String ON_SLIDE_PROP = "ONSLIDE";
    private final static String HORIZONTAL_ORIENTATION_NAME = "horizontal";
    private final static String VERTICAL_ORIENTATION_NAME = "vertical";
    private final static String CIRCLE_ORIENTATION_NAME = "vertical";
    // Nazwy odczytywane z tabeli wlasciwosci
    private final static String ORIENTATION_PROP = "Shape.orientation";
    private static final String VALUE_PROP = "Shape.value";

    private float minValue = 0;
    private float maxValue = 100;
    private float value = 0;
    private int orientation = HORIZONTAL_ORIENTATION;
    /**
     * Set by setMinValue and setMaxValue and never cleared; while it is false, assigning an
     * onSlide command whose feature has a range copies that range into min and max.
     */
    private boolean edited = false;
    private OMLCommand onSlide = new OMLCommand("");

    private transient IPropertyDescriptor[] newDescriptors;
    private static Logger log = Logger.getLogger(Slider.class);

    public Slider() {
        super();
        _count = generateId("Slider", ++_count);
        this.eventsList.add(ON_SLIDE_PROP);

        // Registers the event with an empty command so the events map has an entry for it from the
        // start.
        eventTypes.put(ON_SLIDE_PROP, new OMLCommand(""));

        // Five editor rows (value, min, max, text and the onSlide event), appended to
        // descriptorsList after whatever it already holds.
        newDescriptors = new IPropertyDescriptor[5];
        newDescriptors[0] = new TextPropertyDescriptor2(VALUE_PROP, "Value", "General", new FloatValidator());
        newDescriptors[1] = new TextPropertyDescriptor2("Shape.minValue", "Min value", "General", new FloatValueValidator());
        newDescriptors[2] = new TextPropertyDescriptor2("Shape.maxValue", "Max value", "General", new FloatValidator());
        newDescriptors[3] = new TextPropertyDescriptor2("Shape.Text", "Text", "General", null);
        newDescriptors[4] = new TextPropertyDescriptor2(ON_SLIDE_PROP, "onSlide", "Events", null);

        descriptorsList.addAll(Arrays.asList(newDescriptors));

        // Starts 120 by 28 while orientation is horizontal; switching to vertical swaps this to 28
        // by 120 through setOrientation.
        size = new Dimension(120, 28);
        width = 150;
        height = 15;
    }

    public void setOnSlide(OMLCommand onSlide) {
        this.onSlide = onSlide;
        firePropertyChange(ON_SLIDE_PROP, null, onSlide);
    }

    public OMLCommand getOnSlide() {
        return onSlide;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        // Marks the range as user-set so a later onSlide assignment does not replace it; this also
        // happens when min is loaded from XML or copied by clone.
        edited = true;
        this.minValue = minValue;
        firePropertyChange("Shape.minValue", null, minValue);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        edited = true;
        this.maxValue = maxValue;
        firePropertyChange("Shape.maxValue", null, maxValue);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        int oldOrientation = this.orientation;
        this.orientation = orientation;
        firePropertyChange(ORIENTATION_PROP, null, orientation);
        // Size is swapped only on a real change between horizontal and vertical, e.g. 120x28
        // becomes 28x120; setting the same orientation again, or any other number, leaves the size
        // untouched.
        if ((oldOrientation == VERTICAL_ORIENTATION && orientation == HORIZONTAL_ORIENTATION) || (oldOrientation == HORIZONTAL_ORIENTATION && orientation == VERTICAL_ORIENTATION))
            setSize(new Dimension(getSize().height, getSize().width));
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        firePropertyChange("value", null, value);
    }

    @Override
    public Image getIcon() {
        return IconImages.getImage("icons/vb/slider16.png");
    }

    @Override
    public void setPropertyValue(Object property, Object value) {
        // Values are parsed from their toString form, so a String "12.5" and a Float 12.5 both
        // work; text that is not a number makes Float.valueOf or Integer.valueOf throw
        // NumberFormatException.
        if ("Shape.minValue".equals(property))
            setMinValue(Float.valueOf(value.toString()));
        else if ("Shape.maxValue".equals(property))
            setMaxValue(Float.valueOf(value.toString()));
        else if (ORIENTATION_PROP.equals(property))
            setOrientation(Integer.valueOf(value.toString()));
        else if (VALUE_PROP.equals(property))
            setValue(Float.valueOf(value.toString()));
        else if (ON_SLIDE_PROP.equals(property)) {
            setOnSlide((OMLCommand) value);
            // The range lookup runs on a fresh command built from the text of the value just
            // stored.
            String[] range = OMLCommand.getFeatureRangeInCommandIfExists(new OMLCommand(value.toString()));
            // Recursing through the min and max branches parses range[0] and range[1] as floats
            // and sets edited, so a range is copied from a command at most once per slider.
            if (range != null && !edited) {
                setPropertyValue("Shape.minValue", range[0]);
                setPropertyValue("Shape.maxValue", range[1]);
            }
        } else
            super.setPropertyValue(property, value);
    }

    @Override
    public Object getPropertyValue(Object id) {
        // Numbers come back as strings, e.g. a value of 5 gives "5.0", while orientation stays an
        // Integer and onSlide the command object.
        if (VALUE_PROP.equals(id))
            return String.valueOf(value);
        if ("Shape.minValue".equals(id))
            return String.valueOf(minValue);
        if ("Shape.maxValue".equals(id))
            return String.valueOf(maxValue);
        if (ORIENTATION_PROP.equals(id))
            return orientation;
        if (ON_SLIDE_PROP.equals(id))
            return getOnSlide();
        return super.getPropertyValue(id);
    }

    public String getOrientationName() {
        if (orientation == HORIZONTAL_ORIENTATION)
            return HORIZONTAL_ORIENTATION_NAME;
        else if (orientation == VERTICAL_ORIENTATION)
            return VERTICAL_ORIENTATION_NAME;
        else
            return CIRCLE_ORIENTATION_NAME;
    }

    /**
     * Returns true if onSlide contained oldCLUName or the superclass reports a change. The
     * superclass is always called, so its references are renamed too.
     */
    @Override
    public boolean updateCLUReferences(String oldCLUName, String newCLUName) {
        String existingSource = onSlide.getOryginal(); // zapamietaj zrodlo przed
        // zmiana, zeby sprawdizc czy zostalo zmienione
        boolean onSlideChanged = (existingSource.indexOf(oldCLUName) != -1);
        // Assigned directly rather than through setOnSlide, so no property change event is fired;
        // the command is rebuilt even when nothing matched.
        onSlide = new OMLCommand(existingSource.replaceAll(oldCLUName, newCLUName));
        boolean superChanged = super.updateCLUReferences(oldCLUName, newCLUName);
        if (!onSlideChanged && !superChanged)
            return false;
        return true;
    }

    @Override
    public Element getXMLCode(Document document, Element rootNode) {
        // Superclass output goes in first; the type attribute then marks the element as a slider.
        rootNode.appendChild(super.getXMLCode(document, rootNode));
        rootNode.setAttribute(TYPE_ATTR, TYPE);

        Element generalNode = document.createElement("general");
        generalNode.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
        rootNode.appendChild(generalNode);
        generalNode.setAttribute("text", (String) getPropertyValue("Shape.Text"));
        rootNode.appendChild(generalNode);

        Element eventsNode = document.createElement("events");
        eventsNode.setAttribute(SYNC_ATTR, ((String) getPropertyValue("Source sync time")));

        for (String eventName : getAvailableEvents()) {
            Element event = document.createElement("event");
            event.setAttribute(NAME_ATTR, eventName);
            // For the onSlide event this lookup reaches this class's getPropertyValue and so
            // writes the onSlide field; other event names are answered by the superclass.
            event.appendChild(document.createTextNode(changeOMcommandToCLUrequest((OMLCommand) getPropertyValue(eventName))));

            eventsNode.appendChild(event);
        }
        rootNode.appendChild(eventsNode);

        Element node = document.createElement("misc");
        // Range and value are written as the strings getPropertyValue returns, such as
        // max="100.0", min="0.0" and value="0.0" for a new slider.
        node.setAttribute(MAX_ATTR, String.valueOf(getPropertyValue("Shape.maxValue")));
        rootNode.appendChild(node);
        node.setAttribute(MIN_ATTR, String.valueOf(getPropertyValue("Shape.minValue")));
        rootNode.appendChild(node);
        node.setAttribute(VALUE_ATTR, String.valueOf(getPropertyValue(VALUE_PROP)));
        rootNode.appendChild(node);

        // The caller gets the misc element back, not rootNode.
        return node;
    }

    @Override
    public void readFromXML(Widget display, Node node) {
        super.readFromXML(display, node);
        Map<String, String> general = getGeneralAttributes(node);
        Map<String, String> misc = getMiscAttributes(node);

        setPropertyValue("Shape.Text", general.get("text"));
        setPropertyValue("Shape.id", general.get("id"));

        int sync = 0;
        try {
            // A missing or non-numeric sync time leaves sync at 0, with a warning logged.
            sync = Integer.valueOf(getEventsSyncTime(node));
        } catch (Exception e) {
            log.warn("Incorrect time of refreshing the component " + toString(), e);
        }
        setPropertyValue("Source sync time", sync);

        // Events read from XML are merged into the existing map, replacing entries with the same
        // name.
        getEventTypes().putAll(getEvents(node));

        // All three attributes are required, since each goes through toString and Float.valueOf;
        // setting max and min here also marks the range as edited.
        setPropertyValue("Shape.maxValue", misc.get(MAX_ATTR));
        setPropertyValue("Shape.minValue", misc.get(MIN_ATTR));
        setPropertyValue(VALUE_PROP, misc.get(VALUE_ATTR));
    }

    @Override
    public String getSkinTypeName() {
        return TYPE;
    }

    @Override
    public boolean isSkinAble() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Slider clone = new Slider();
        // The parent is copied only when it is not the main container.
        if (!this.getParent().isMain()) {
            clone.setParent(this.getParent());
        }
        if (this.getSkin() != null) {
            clone.setSkin(this.getSkin().copy());
        }
        clone.setSourceSyncTime(this.getSourceSyncTime());
        clone.setInlineStyle(this.getInlineStyle());
        clone.setClassProp(this.getClassProp());
        clone.setInitialized(this.isInitialized());
        clone.setOnline(this.isOnline());
        clone.setSource(this.getSource());
        // Only a cut component keeps its id; a copy keeps the fresh id its constructor generated.
        if (isCut()) {
            clone.setId(getId());
        }

        // A new list and map let the clone change its events independently, though the map values
        // are the same command objects as in the source.
        clone.eventsList = new ArrayList<String>();
        if (this.getAvailableEvents() != null && !this.getAvailableEvents().isEmpty()) {
            for (String event : this.getAvailableEvents()) {
                clone.eventsList.add(event);
            }
        }

        clone.eventTypes = new HashMap<String, OMLCommand>();
        if (this.getEventTypes() != null && !this.getEventTypes().isEmpty()) {
            for (String key : this.getEventTypes().keySet()) {
                clone.eventTypes.put(key, this.getEventTypes().get(key));
            }
        }

        clone.setText(this.getText());
        // These setters mark the clone's range as edited, and setOnSlide bypasses the property
        // path, so the clone never takes a range from its command.
        clone.setMinValue(this.getMinValue());
        clone.setMaxValue(this.getMaxValue());
        clone.setValue(this.getValue());
        clone.setOrientation(this.getOrientation());
        clone.setOnSlide(this.getOnSlide());
        clone.setLocation(this.getLocation());
        // Must follow setOrientation: the new slider starts horizontal, so copying a vertical
        // orientation swaps the default size, which this call then replaces with the source size.
        clone.setSize(this.getSize());
        clone.setZ_index(this.getZ_index());
        return clone;
    }

    @Override
    public List<OMLCommand> getAllOMLCommands() {
        List<OMLCommand> all = super.getAllOMLCommands();
        // Adds onSlide to the list the superclass returned, so that list is changed in place.
        all.add(getOnSlide());
        return all;
    }

}
