/*
 * Models a two-state toggle button in the visual builder: it swaps the inherited click event for
 * switch-on and switch-off events and adds a second text for the not-selected state. Edits arrive
 * through setPropertyValue, which sends its own three keys to the setters and every other key to
 * Button; each setter fires a property change. getXMLCode writes appearance, general, events and
 * misc data, and readFromXML reads the same attribute groups back through the same property keys.
 * updateCLUReferences rewrites names inside both switch commands, and clone builds a fresh
 * instance and copies state field by field.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;

public class DiStateButton extends Button implements Cloneable
{

    private static final String HEIGHT_ATTR = "height";
    private static final String WIDTH_ATTR = "width";
    private static final String SKIN_NAME_ATTR = "skinName";
    private static final String APPEREANCE_ELEMENT = "appereance";

    private static final String SKIN_ATTR = "skin";
    private static final long serialVersionUID = -2848076403427478086L;

    /**
     * Written as the type attribute of the shape element and returned by getSkinTypeName.
     */
    static final String TYPE = "toggleButton";

    public static final String TEXT_IN_SECOND_STATE_PROP = "Shape.secondTextProp";
    public static final String ON_SWITCHON_PROP = "ONSWITCHON";
    public static final String ON_SWITCHOFF_PROP = "ONSWITCHOFF";

    private String textInSecondState = "";
    private static transient Logger log = Logger.getLogger(DiStateButton.class);
    /**
     * Static, so each constructor call replaces it; each instance still adds the descriptors of
     * the array built in its own constructor to its own descriptorsList.
     */
    private static IPropertyDescriptor[] newDescriptors;

    /**
     * Both start as empty-text commands, so the getters return non-null until a caller sets null.
     */
    private OMLCommand onSwitchOn = new OMLCommand("");
    private OMLCommand onSwitchOff = new OMLCommand("");

    public DiStateButton()
    {
        super();
        _count = generateId("ToggleButton", ++_count);
        // The click event is dropped from the exported event names, and each switch event gets an
        // empty default command in eventTypes.
        eventsList.remove("ONCLICK");
        eventsList.add(ON_SWITCHON_PROP);
        eventsList.add(ON_SWITCHOFF_PROP);
        eventTypes.put(ON_SWITCHON_PROP, new OMLCommand(""));
        eventTypes.put(ON_SWITCHOFF_PROP, new OMLCommand(""));

        newDescriptors = new IPropertyDescriptor[] {
            new TextPropertyDescriptor2(TEXT_IN_SECOND_STATE_PROP, "Text in not selected state", "General", null),
            new TextPropertyDescriptor2(ON_SWITCHON_PROP, "onSwitchOn", "Events", null),
            new TextPropertyDescriptor2(ON_SWITCHOFF_PROP, "onSwitchOff", "Events", null)
        };
        descriptorsList.addAll(Arrays.asList(newDescriptors));

    }

    @Override
    public Image getIcon()
    {
        return IconImages.getImage("icons/vb/toggle16.png");
    }

    public void setOnSwitchOn(OMLCommand onSwitchOn)
    {
        this.onSwitchOn = onSwitchOn;
        firePropertyChange(ON_SWITCHON_PROP, null, onSwitchOn);
    }

    public void setOnSwitchOff(OMLCommand onSwitchOff)
    {
        this.onSwitchOff = onSwitchOff;
        firePropertyChange(ON_SWITCHOFF_PROP, null, onSwitchOff);
    }

    public OMLCommand getOnSwitchOn()
    {
        return onSwitchOn;
    }

    public OMLCommand getOnSwitchOff()
    {
        return onSwitchOff;
    }

    public String getTextInSecondState()
    {

        return textInSecondState;
    }

    public void setTextInSecondState(String textInSecondState)
    {
        this.textInSecondState = textInSecondState;
        firePropertyChange(TEXT_IN_SECOND_STATE_PROP, null, textInSecondState);
    }

    @Override
    public void setPropertyValue(Object id, Object value)
    {
        // A null value becomes the text "null" through String.valueOf; event values must be
        // OMLCommand instances, or the cast throws ClassCastException.
        if (TEXT_IN_SECOND_STATE_PROP.equals(id))
        {
            setTextInSecondState(String.valueOf(value));
        }
        else if (ON_SWITCHON_PROP.equals(id))
        {
            setOnSwitchOn((OMLCommand) value);
        }
        else if (ON_SWITCHOFF_PROP.equals(id))
        {
            setOnSwitchOff((OMLCommand) value);
        }
        else
        {
            super.setPropertyValue(id, value);
        }
    }

    @Override
    public Object getPropertyValue(Object id)
    {
        if (TEXT_IN_SECOND_STATE_PROP.equals(id))
        {
            return textInSecondState;
        }
        else if (ON_SWITCHON_PROP.equals(id))
        {
            return getOnSwitchOn();
        }
        else if (ON_SWITCHOFF_PROP.equals(id))
        {
            return getOnSwitchOff();
        }
        return super.getPropertyValue(id);
    }

    @Override
    public boolean updateCLUReferences(String oldName, String newName)
    {
        // Example: with onSwitchOn text "lamp1.on()" and a rename from lamp1 to lamp2, updated
        // becomes true and the field is rebuilt from "lamp2.on()".
        boolean updated = false;
        String onSwitchOnOryginal = this.onSwitchOn.getOryginal();
        String onSwitchOffOryginal = this.onSwitchOff.getOryginal();
        // The match test is a literal substring search. replaceAll below quotes oldName and
        // newName, so both are taken literally.
        if (onSwitchOnOryginal.indexOf(oldName) != -1)
        {
            updated = true;
        }
        if (onSwitchOffOryginal.indexOf(oldName) != -1)
        {
            updated = true;
        }
        // Both commands are rebuilt even when nothing matched, so afterwards the fields hold new
        // OMLCommand objects.
        this.onSwitchOn = new OMLCommand(onSwitchOnOryginal.replaceAll(Pattern.quote(oldName), Matcher.quoteReplacement(newName)));
        this.onSwitchOff = new OMLCommand(onSwitchOffOryginal.replaceAll(Pattern.quote(oldName), Matcher.quoteReplacement(newName)));
        // super is evaluated first, so the inherited references are updated whether or not a
        // switch command matched; the result is true if either side changed.
        if (super.updateCLUReferences(oldName, newName) || updated)
        {
            return true;
        }
        return false;
    }

    @Override
    public Element getXMLCode(Document document, Element shapesParent)
    {
        // The appearance element carries the skin type, a skin name only for non-native skins, the
        // dimensions and a position relative to the parent.
        Element shapeElement = document.createElement(APPEREANCE_ELEMENT);
        shapeElement.setAttribute("skin", getSkin().getSkinType().toString());
        if (getSkin().getSkinType() != SkinType.NATIVE)
        {

            shapeElement.setAttribute(SKIN_NAME_ATTR, getSkin().getSkinName());
        }

        generateDimensionAttributes(shapeElement);
        // Positions are cast to String and parsed, so a non-numeric value throws
        // NumberFormatException.
        int xPos = Integer.valueOf((String) getPropertyValue("Shape.xPos")).intValue();
        int yPos = Integer.valueOf((String) getPropertyValue("Shape.yPos")).intValue();
        int xOffset = (getParent() != null ? Integer.valueOf((String) getParent().getPropertyValue("Shape.xPos")).intValue() : 0);
        int yOffset = (getParent() != null ? Integer.valueOf((String) getParent().getPropertyValue("Shape.yPos")).intValue() : 0);

        // Example: a button at 120,80 inside a parent at 100,50 is written as x=20, y=30; without
        // a parent the absolute position is written.
        xPos -= xOffset;
        yPos -= yOffset;
        shapeElement.setAttribute("x", String.valueOf(xPos));
        shapeElement.setAttribute("y", String.valueOf(yPos));
        shapesParent.appendChild(shapeElement);
        shapesParent.setAttribute("type", TYPE);

        // The same general element is appended three times; DOM appendChild first removes a node
        // that is already in the tree, so the result is one general element holding textOn,
        // textOff and id.
        Element generalElement = document.createElement("general");
        generalElement.setAttribute("textOn", (String) getPropertyValue("Shape.Text"));
        shapesParent.appendChild(generalElement);
        generalElement.setAttribute("textOff", (String) getPropertyValue(TEXT_IN_SECOND_STATE_PROP));
        shapesParent.appendChild(generalElement);
        generalElement.setAttribute("id", (String) getPropertyValue("Shape.id"));
        shapesParent.appendChild(generalElement);

        Element shapeEvents = document.createElement("events");
        shapeEvents.setAttribute("sync", (String) getPropertyValue("Source sync time"));
        for (String event : getAvailableEvents())
        {
            Element eventElement = document.createElement("event");
            eventElement.setAttribute("name", event);
            // For the two switch events this reaches the fields through getPropertyValue; other
            // event names fall through to Button.
            OMLCommand eventCommand = (OMLCommand) getPropertyValue(event);
            String eventContent = changeOMcommandToCLUrequest(eventCommand);
            eventElement.appendChild(document.createTextNode(eventContent));
            shapeEvents.appendChild(eventElement);
        }

        shapesParent.appendChild(shapeEvents);

        // The misc element holds the font attributes and is returned without being appended to
        // shapesParent.
        Element miscElement = document.createElement("misc");
        for (Map.Entry<String, String> entry : getFont().toMap().entrySet())
        {
            miscElement.setAttribute(entry.getKey(), entry.getValue());
        }

        return miscElement;
    }

    @Override
    public void readFromXML(Widget widget, Node content)
    {
        Map<String, String> genMap = getGeneralAttributes(content);
        Map<String, String> appMap = getAppereanceAttributes(content);
        Map<String, String> misMap = getMiscAttributes(content);

        // The XML value is upper-cased before the enum lookup; a missing skin attribute throws
        // NullPointerException, and a name matching no SkinType constant throws
        // IllegalArgumentException.
        getSkin().setSkinType(SkinType.valueOf(appMap.get(SKIN_ATTR).toUpperCase()));
        if (getSkin().getSkinType() != SkinType.NATIVE)
        {
            getSkin().setSkinName(appMap.get(SKIN_NAME_ATTR));
        }
        setPropertyValue("Shape.Width", appMap.get(WIDTH_ATTR));
        setPropertyValue("Shape.Height", appMap.get(HEIGHT_ATTR));
        setPropertyValue("Shape.xPos", appMap.get("x"));
        setPropertyValue("Shape.yPos", appMap.get("y"));

        setPropertyValue("Shape.Text", genMap.get("textOn"));
        setPropertyValue(TEXT_IN_SECOND_STATE_PROP, genMap.get("textOff"));
        setPropertyValue("Shape.id", genMap.get("id"));
        int sync = 0;
        // Any parse failure, a missing sync value included, is logged and leaves sync at 0.
        try
        {
            sync = Integer.valueOf(getEventsSyncTime(content));
        }
        catch (Exception ex)
        {
            log.warn("Incorrect time of refreshing the component: " + toString(), ex);
        }
        setPropertyValue("Source sync time", sync);
        // Loaded events overwrite same-named entries in eventTypes; a switch field is updated only
        // when its event is present, so an absent event keeps the command the field already held.
        getEventTypes().putAll(getEvents(content));
        if (getEventTypes().get(ON_SWITCHON_PROP) != null)
        {
            setOnSwitchOn(getEventTypes().get(ON_SWITCHON_PROP));
        }
        if (getEventTypes().get(ON_SWITCHOFF_PROP) != null)
        {
            setOnSwitchOff(getEventTypes().get(ON_SWITCHOFF_PROP));
        }

        getFont().fromMap(misMap);
    }

    @Override
    public String getSkinTypeName()
    {
        return TYPE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The new instance runs the constructor, generateId included; the source id is copied over
        // only for a cut.
        DiStateButton clone = new DiStateButton();
        // getParent() must be non-null here; a main parent is not copied, leaving the clone's
        // parent as the constructor set it.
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
        // Fresh collections replace the ones the constructor built, so the clone's event names
        // match the source's, while the OMLCommand values are shared, not copied.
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

        clone.setText(getText());
        clone.setOnClick(getOnClick());
        clone.setFont(getFont());
        clone.setTextInSecondState(getTextInSecondState());
        // The setters store the given references, so clone and source share the same switch
        // command objects.
        clone.setOnSwitchOff(getOnSwitchOff());
        clone.setOnSwitchOn(getOnSwitchOn());

        clone.setLocation(getLocation());
        clone.setSize(getSize());
        clone.setZ_index(getZ_index());
        return clone;
    }

    @Override
    public List<OMLCommand> getAllOMLCommands()
    {
        // The two switch commands are appended after the inherited ones, on before off.
        List<OMLCommand> commandList = super.getAllOMLCommands();
        commandList.add(getOnSwitchOn());
        commandList.add(getOnSwitchOff());
        return commandList;
    }
}
