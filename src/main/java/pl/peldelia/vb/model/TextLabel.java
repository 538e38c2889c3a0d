/*
 * Models a text label whose text, font and background are edited through property ids and saved to
 * and loaded from XML. getXMLCode writes general, events and misc elements after the superclass
 * output; the misc element holds the background as TRANSPARENT or an "RGB {r, g, b}" string, the
 * font map, and the rendered text width in pixels. readFromXML restores text, id, sync time,
 * events, font and background, and toBackground parses the colour string back. Measuring the width
 * opens a graphics context on the display thread, so getXMLCode needs a working SWT display.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.descriptors.BackgroundPropertyDescriptor;
import pl.peldelia.vb.properties.descriptors.FontPropertyDescriptor;
import pl.peldelia.vb.properties.model.BackgroundProperty;
import pl.peldelia.vb.properties.model.BackgroundProperty.Value;
import pl.peldelia.vb.properties.model.FontProperties;

public class TextLabel extends ContainerComponent implements Cloneable {
    /**
     * Tekst zawierajacy wyrazenie z parametrem danych $value$ ustawiany po
     * utworzeniu obiektu
     */
    private final static String DEFAULT_TEXT = "Text $value$";
    private final static String NAME_ATTR = "name";
    private final static String SYNC_ATTR = "sync";
    private final static String ID_ATTR = "id";
    private final static String TEXT_ATTR = "text";
    private final static String TYPE_ATTR = "type";
    private final static String TEXT_WIDTH = "width";

    private static final long serialVersionUID = -6658418475865647569L;
    protected final static String TYPE = "label";
    private static int _count = 0;
    private final static String TEXT_PROP = "Shape.Text";
    public static final String BACK_PROP = "BackColor";
    private final static String TRANSPARENT_FLAG = "TRANSPARENT";
    private static transient Logger log = Logger.getLogger(TextLabel.class);

    private transient IPropertyDescriptor[] newDescriptors;
    /**
     * Plain data value reported by getDataParams; setting it fires no property change.
     */
    private String value = "";
    FontProperties font;
    /**
     * Starts transparent, so a new label writes backgroundColor="TRANSPARENT".
     */
    private BackgroundProperty backgroundProperties = new BackgroundProperty(Value.TRANSPARENT);

    public TextLabel() {
        super();
        font = new FontProperties();
        // Pre-increments the shared counter and stores whatever generateId returns.
        _count = generateId("Label", ++_count);
        newDescriptors = new IPropertyDescriptor[3];
        newDescriptors[0] = new TextPropertyDescriptor(TEXT_PROP, "Text");
        newDescriptors[1] = new FontPropertyDescriptor("Font", "Font");
        newDescriptors[2] = new BackgroundPropertyDescriptor(BACK_PROP, "Background");
        descriptorsList.addAll(Arrays.asList(newDescriptors));

        // The default text is set before resizing; only the width changes to 74, and the height
        // stays what getSize reported.
        setText(DEFAULT_TEXT);
        Dimension size = getSize();
        size.width = 74;
        setSize(size);
    }

    @Override
    public Image getIcon() {
        return IconImages.getImage("icons/vb/txt16.png");
    }

    public void setFont(FontProperties font) {
        this.font = font;
        firePropertyChange("Font", null, font);
    }

    public FontProperties getFont() {
        return font;
    }

    public BackgroundProperty getBackgroundProperties() {
        return backgroundProperties;
    }

    public void setBackgroundProperties(BackgroundProperty backgroundProperties) {
        this.backgroundProperties = backgroundProperties;
        firePropertyChange(BACK_PROP, null, backgroundProperties);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        // String.valueOf turns a null value into the text "null", so a label read from XML without
        // a text attribute shows that word.
        if (TEXT_PROP.equals(id))
            setText(String.valueOf(value));
        else if ("Font".equals(id)) {
            setFont((FontProperties) value);
        } else if (BACK_PROP.equals(id))
            setBackgroundProperties((BackgroundProperty) value);
        else if ("SKIN".equals(id))
            super.setPropertyValue(id, value);
        else
            super.setPropertyValue(id, value);
    }

    @Override
    public Object getPropertyValue(Object id) {
        if (TEXT_PROP.equals(id))
            return this.text;
        else if ("Font".equals(id)) {
            return this.font;
        }
        if (BACK_PROP.equals(id))
            return backgroundProperties;
        return super.getPropertyValue(id);
    }

    public String getDataParams() {
        // For example, a value of "42" gives "value=42".
        return "value=" + value;
    }

    @Override
    public Element getXMLCode(Document document, Element rootNode) {
        rootNode.appendChild(super.getXMLCode(document, rootNode));
        rootNode.setAttribute(TYPE_ATTR, TYPE);
        Element generalNode = document.createElement("general");
        generalNode.setAttribute(TEXT_ATTR, (String) getPropertyValue(TEXT_PROP));
        generalNode.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
        rootNode.appendChild(generalNode);

        Element eventsNode = document.createElement("events");
        eventsNode.setAttribute(SYNC_ATTR, ((String) getPropertyValue("Source sync time")));

        for (String eventName : getAvailableEvents()) {
            Element event = document.createElement("event");
            event.setAttribute(NAME_ATTR, eventName);
            event.appendChild(document.createTextNode(changeOMcommandToCLUrequest((OMLCommand) getPropertyValue(eventName))));

            eventsNode.appendChild(event);
        }
        rootNode.appendChild(eventsNode);

        // misc node
        Element node = document.createElement("misc");
        BackgroundProperty value3 = this.getBackgroundProperties();
        // There are three outcomes: TRANSPARENT, an RGB written like "RGB {255, 0, 16}", or no
        // backgroundColor attribute when the property is null or holds anything else.
        if (value3 != null && value3.getValue() == Value.TRANSPARENT) {
            node.setAttribute("backgroundColor", TRANSPARENT_FLAG);
        } else if (value3 != null && value3.getValue() instanceof RGB) {
            RGB backgroundColor = (RGB) value3.getValue();
            node.setAttribute("backgroundColor",
                    String.format("RGB {%1$d, %2$d, %3$d}", backgroundColor.red, backgroundColor.green, backgroundColor.blue));
        }
        Map<String, String> fontMap = font.toMap();
        for (Map.Entry<String, String> en : fontMap.entrySet()) {
            node.setAttribute(en.getKey(), en.getValue());
        }
        // The width is in pixels for the current font and text, measured at save time.
        node.setAttribute(TEXT_WIDTH, String.valueOf(getTextWidth()));
        rootNode.appendChild(node);
        return node;
    }

    private int getTextWidth() {
        // Holds the width computed inside the Runnable, since a local int could not be assigned
        // there; syncExec blocks until run returns, so get sees the value.
        final AtomicInteger integer = new AtomicInteger();
        final Display display = Display.getDefault();
        // measuring the text needs the UI thread
        display.syncExec(new Runnable() {

            @Override
            public void run() {
                // The 100x100 image only gives the GC something to draw on; its size does not
                // limit the measured width.
                Image image = new Image(display, 100, 100);
                GC gc = new GC(image);
                Font f = new Font(display, font.getFontData());
                gc.setFont(f);
                int textWidth = gc.textExtent((String) getPropertyValue(TEXT_PROP)).x;
                // Each SWT resource created here is disposed before run ends, since each holds
                // native handles.
                gc.dispose();
                f.dispose();
                image.dispose();
                integer.set(textWidth);
            }
        });

        return integer.get();
    }

    @Override
    protected void generateDimensionAttributes(Element node) {
        // Width and height are taken from the superclass property values and cast to String.
        node.setAttribute("width", (String) getPropertyValue("Shape.Width"));
        node.setAttribute("height", (String) getPropertyValue("Shape.Height"));
    }

    @Override
    public void readFromXML(Widget display, Node node) {
        super.readFromXML(display, node);
        Map<String, String> general = getGeneralAttributes(node);
        Map<String, String> misc = getMiscAttributes(node);

        setPropertyValue(TEXT_PROP, general.get(TEXT_ATTR));
        setPropertyValue("Shape.id", general.get(ID_ATTR));

        int sync = 0;
        try {
            sync = Integer.valueOf(getEventsSyncTime(node));
        } catch (Exception e) {
            log.warn("Incorrect time of refreshing the component: " + toString(), e);
        }
        setPropertyValue("Source sync time", sync);
        // Events read from XML are merged into the existing map.
        getEventTypes().putAll(getEvents(node));

        // The font is filled in place from the misc attributes; the background goes through
        // toBackground and setPropertyValue, so a property change is fired.
        font.fromMap(misc);
        setPropertyValue("BackColor", toBackground(misc.get("backgroundColor")));
    }

    /**
     * Turns the backgroundColor text written by getXMLCode back into a background: TRANSPARENT,
     * "RGB {r, g, b}", or none.
     */
    private static BackgroundProperty toBackground(String text) {
        // No attribute gives a background holding null, matching the case where getXMLCode wrote
        // nothing.
        if (text == null) {
            return new BackgroundProperty(null);
        }
        if (TRANSPARENT_FLAG.equals(text)) {
            return new BackgroundProperty(Value.TRANSPARENT);
        }
        // Index 5 skips the five characters "RGB {" and the end index drops "}", so "RGB {255, 0,
        // 16}" becomes "255, 0, 16" and splits into 255, 0 and 16; text in another format throws.
        String[] rgb = text.substring(5, text.length() - 1).split(", ");
        return new BackgroundProperty(new RGB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
    }

    @Override
    public String getSkinTypeName() {
        // An empty type name, alongside isSkinAble returning false.
        return "";
    }

    @Override
    public boolean isSkinAble() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextLabel clone = new TextLabel();
        // As in the other components, the parent is copied only when it is not main, and the id
        // only when cut.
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
        if (isCut()) {
            clone.setId(getId());
        }

        // Fresh list and map for the events; the map values are the same command objects as in the
        // source.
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
        clone.setValue(this.getValue());
        // The font and background objects are shared with the source, not copied.
        clone.setFont(this.getFont());
        clone.setBackgroundProperties(this.getBackgroundProperties());
        clone.setLocation(this.getLocation());
        // Size is set last and replaces the 74-pixel width the constructor set.
        clone.setSize(this.getSize());
        clone.setZ_index(this.getZ_index());
        return clone;
    }
}
