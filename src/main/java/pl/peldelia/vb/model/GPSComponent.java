/*
 * Models a GPS area component that holds a radius, a latitude and a longitude and adds enter and
 * exit events to those of ContainerComponent. Property edits go through setPropertyValue, which
 * parses the three coordinates from text or numbers and sends unknown keys to the parent class;
 * each setter fires a property change. getXMLCode appends the inherited XML, then a general id,
 * the events and a misc element with the three numbers, and readFromXML reads them back after the
 * inherited fields. The component is not skinnable and starts at 32 by 32.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.Messages;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;

public class GPSComponent extends ContainerComponent implements Cloneable
{

    /**
     * Each of these three names is both a property id and a misc attribute name, which lets
     * readFromXML pass misc values straight to setPropertyValue.
     */
    private static final String LATITUDE = "latitude";

    private static final String LONGITUDE = "longitude";

    private static final String RADIOUS = "radious";

    private static final String MISC_ELEMENT = "misc";

    private static final String ID_ATTR = "id";

    private static final String GENERAL_ELEMENT = "general";

    private static final String TYPE_ATTR = "type";

    private static final long serialVersionUID = -1853735671634076217L;
    protected static final String TYPE = "gps";
    private static final String ON_ENTER_PROP = "ONENTER";
    private static final String ON_EXIT_PROP = "ONEXIT";
    private static IPropertyDescriptor[] newDescriptors;

    /**
     * This class's own counter, pre-incremented and passed to generateId on each constructor call.
     */
    private static int _count = 0;

    private double radious;
    private double latitude;
    private double longitude;
    private OMLCommand onEnter = new OMLCommand("");
    private OMLCommand onExit = new OMLCommand("");

    public GPSComponent()
    {
        super();
        _count = generateId("GPS", ++_count);
        // The inherited events are kept and the two area events are appended, each with an empty
        // default command.
        eventsList.add(ON_ENTER_PROP);
        eventsList.add(ON_EXIT_PROP);
        eventTypes.put(ON_ENTER_PROP, new OMLCommand(""));
        eventTypes.put(ON_EXIT_PROP, new OMLCommand(""));

        newDescriptors = new IPropertyDescriptor[] { new TextPropertyDescriptor2(RADIOUS, Messages.common_gpsLblDistance, "General", null),
                new TextPropertyDescriptor2(LATITUDE, Messages.common_gpsLblLatitude, "General", null),
                new TextPropertyDescriptor2(LONGITUDE, Messages.common_gpsLblLongitude, "General", null),
                new TextPropertyDescriptor2(ON_ENTER_PROP, "onEnter", "Events", null),
                new TextPropertyDescriptor2(ON_EXIT_PROP, "onExit", "Events", null) };
        descriptorsList.addAll(Arrays.asList(newDescriptors));
        // Default size; clone replaces it with the source's size.
        setSize(new Dimension(32, 32));
    }

    @Override
    public Image getIcon()
    {
        return IconImages.getImage("icons/vb/gps16.png");
    }

    @Override
    public Element getXMLCode(Document document, Element componentsElement)
    {
        // The element returned by the parent class is appended here, and the type attribute set
        // afterwards replaces any type the parent wrote, since DOM setAttribute overwrites.
        componentsElement.appendChild(super.getXMLCode(document, componentsElement));
        componentsElement.setAttribute(TYPE_ATTR, TYPE);

        Element generalElement = document.createElement(GENERAL_ELEMENT);
        generalElement.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
        componentsElement.appendChild(generalElement);

        Element shapeEvents = document.createElement("events");
        // For ONENTER and ONEXIT getPropertyValue returns the fields; other names go to
        // ContainerComponent. No sync attribute is written for these events.
        for (String event : getAvailableEvents())
        {
            Element eventElement = document.createElement("event");
            eventElement.setAttribute("name", event);
            OMLCommand eventCommand = (OMLCommand) getPropertyValue(event);
            String eventContent = changeOMcommandToCLUrequest(eventCommand);
            eventElement.appendChild(document.createTextNode(eventContent));
            shapeEvents.appendChild(eventElement);
        }

        componentsElement.appendChild(shapeEvents);

        Element miscElement = document.createElement(MISC_ELEMENT);
        // Doubles are written in Double.toString form, e.g. 50 becomes "50.0" and 0.0005 becomes
        // "5.0E-4"; Double.valueOf in setPropertyValue reads both forms back.
        miscElement.setAttribute(RADIOUS, radious + "");
        miscElement.setAttribute(LATITUDE, latitude + "");
        miscElement.setAttribute(LONGITUDE, longitude + "");

        // The misc element is returned without being appended to componentsElement.
        return miscElement;
    }

    public double getRadious()
    {
        return radious;
    }

    public void setRadious(double radious)
    {
        this.radious = radious;
        firePropertyChange(RADIOUS, null, radious);
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
        firePropertyChange(LATITUDE, null, latitude);
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
        firePropertyChange(LONGITUDE, null, longitude);
    }

    @Override
    public void setPropertyValue(Object id, Object value)
    {
        if (RADIOUS.equals(id))
        {
            // Value is a String or a number. Null and non-numeric text throw
            // NumberFormatException, so readFromXML fails when a misc attribute is missing.
            setRadious(Double.valueOf(String.valueOf(value)));
        }
        else if (LATITUDE.equals(id))
        {
            // Example: a String "52.23" and a Double 52.23 both end as 52.23, because
            // String.valueOf turns the Double into "52.23" first.
            setLatitude(Double.valueOf(String.valueOf(value)));
        }
        else if (LONGITUDE.equals(id))
        {
            setLongitude(Double.valueOf(String.valueOf(value)));
        }
        else if (ON_ENTER_PROP.equals(id))
        {
            // Event values must be OMLCommand instances; anything else throws ClassCastException.
            setOnEnter((OMLCommand) value);
        }
        else if (ON_EXIT_PROP.equals(id))
        {
            setOnExit((OMLCommand) value);
        }

        else
        {
            super.setPropertyValue(id, value);
        }
    }

    @Override
    public Object getPropertyValue(Object id)
    {
        if (RADIOUS.equals(id))
        {
            // These three return a boxed Double; setPropertyValue takes it as well as a String.
            return getRadious();
        }
        else if (LATITUDE.equals(id))
        {
            return getLatitude();
        }
        else if (LONGITUDE.equals(id))
        {
            return getLongitude();
        }
        else if (ON_ENTER_PROP.equals(id))
        {
            return getOnEnter();
        }
        else if (ON_EXIT_PROP.equals(id))
        {
            return getOnExit();
        }
        return super.getPropertyValue(id);
    }

    @Override
    public void readFromXML(Widget widget, Node content)
    {
        // The parent class reads its own fields first; the calls below overwrite any value it set
        // for the same keys.
        super.readFromXML(widget, content);
        Map<String, String> genMap = getGeneralAttributes(content);
        Map<String, String> misMap = getMiscAttributes(content);

        setPropertyValue("Shape.id", genMap.get(ID_ATTR));

        // Coordinates are applied radius, latitude, longitude in turn, and a parse failure stops
        // the method, leaving the later ones and the events unread.
        setPropertyValue(RADIOUS, misMap.get(RADIOUS));
        setPropertyValue(LATITUDE, misMap.get(LATITUDE));
        setPropertyValue(LONGITUDE, misMap.get(LONGITUDE));

        // Loaded events replace same-named entries in eventTypes, including the empty defaults
        // from the constructor.
        getEventTypes().putAll(getEvents(content));
    }

    @Override
    public String getSkinTypeName()
    {
        // An empty skin type name together with isSkinAble returning false marks this component as
        // having no skin.
        return "";
    }

    @Override
    public boolean isSkinAble()
    {
        return false;
    }

    public void setOnEnter(OMLCommand onEnter)
    {
        this.onEnter = onEnter;
        firePropertyChange(ON_ENTER_PROP, null, onEnter);
    }

    public void setOnExit(OMLCommand onExit)
    {
        this.onExit = onExit;
        firePropertyChange(ON_EXIT_PROP, null, onExit);
    }

    public OMLCommand getOnEnter()
    {
        return onEnter;
    }

    public OMLCommand getOnExit()
    {
        return onExit;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        GPSComponent clone = new GPSComponent();
        // getParent() must be non-null here; a main parent is not copied.
        if (!getParent().isMain())
        {
            clone.setParent(getParent());
        }
        if (getSkin() != null)
        {
            clone.setSkin(getSkin().copy());
        }
        clone.setSourceSyncTime(getSourceSyncTime());
        clone.setInlineStyle(getInlineStyle());
        clone.setClassProp(getClassProp());
        clone.setInitialized(isInitialized());
        clone.setOnline(isOnline());
        clone.setSource(getSource());
        if (isCut()) // not save id for copy action
        {
            clone.setId(getId());
        }
        // Fresh collections replace those the constructor built, holding the source's event names
        // and the same OMLCommand objects.
        clone.eventsList = new ArrayList<String>();
        if (getAvailableEvents() != null && !getAvailableEvents().isEmpty())
        {
            for (String eventName : getAvailableEvents())
            {
                clone.eventsList.add(eventName);
            }
        }
        clone.eventTypes = new HashMap<String, OMLCommand>();
        if (getEventTypes() != null && !getEventTypes().isEmpty())
        {
            for (String eventName : getEventTypes().keySet())
            {
                clone.eventTypes.put(eventName, getEventTypes().get(eventName));
            }
        }

        // The doubles are copied by value; the enter and exit commands are shared references,
        // since the setters store what they are given.
        clone.setRadious(getRadious());
        clone.setLatitude(getLatitude());
        clone.setLongitude(getLongitude());
        clone.setOnEnter(getOnEnter());
        clone.setOnExit(getOnExit());
        clone.setLocation(getLocation());
        // Replaces the 32 by 32 default set by the constructor.
        clone.setSize(getSize());
        clone.setZ_index(getZ_index());
        return clone;
    }

}
