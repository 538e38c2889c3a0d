/*
 * Models a camera component with text, a font and a remote address command, with properties routed
 * by id as in Button. getXMLCode writes a general element with text and id, an events element
 * holding the Source command, and returns a misc element from the font, while readFromXML reads
 * back the text, id and font. updateCLUReferences changes nothing, and clone builds a new instance
 * and copies settings into it, sharing most objects with the original.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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

public class CameraButton extends ContainerComponent implements Cloneable {

    private static final String MISC_ELEMENT = "misc";
    private static final String ID_ATTR = "id";
    private static final String TEXT_ATTR = "text";
    private static final String GENERAL_ELEMENT = "general";
    private static final String TYPE_ATTR = "type";
    /**
     * Property id for the remote address command; no descriptor in the constructor's list uses it.
     */
    private static final String REMOTE_ADRRESS_PROP = "RemoteAddress";
    protected static final String TYPE = "camera";
    private static final long serialVersionUID = 766710796486208698L;
    /**
     * Counter shared by all camera buttons; the constructor pre-increments it and stores back
     * whatever generateId returns.
     */
    private static int _count = 0;
    private static final String TEXT_PROP = "Shape.Text";
    private FontProperties font;
    private transient IPropertyDescriptor newDescriptors[];
    private OMLCommand remoteAddress = new OMLCommand("");

    public CameraButton() {
        remoteAddress = new OMLCommand("");
        _count = generateId("Camera", ++_count);
        font = new FontProperties();
        // The default font is blue and italic; the edited FontData is written back with
        // setFontData so the style is stored in the font properties.
        font.setRgb(ColorConstants.blue.getRGB());
        FontData fontData = font.getFontData();
        fontData.setStyle(SWT.ITALIC);
        font.setFontData(fontData);
        newDescriptors = new IPropertyDescriptor[] {
                new TextPropertyDescriptor2(TEXT_PROP, "Text", "General", null),
                new FontPropertyDescriptor("Font", "Font") };
        // Only Text and Font descriptors are added to the superclass's list.
        descriptorsList.addAll(Arrays.asList(newDescriptors));
    }

    public Image getIcon() {
        return IconImages.getImage("icons/vb/button16.png");
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        text = s;
        firePropertyChange(TEXT_PROP, null, s);
    }

    public void setFont(FontProperties fp) {
        this.font = fp;
        firePropertyChange("Font", null, fp);

    }

    public FontProperties getFont() {
        return font;
    }

    public void setPropertyValue(Object id, Object value) {
        if (TEXT_PROP.equals(id)) {
            // String.valueOf turns a null value into the text "null", so a null text from
            // readFromXML's map ends up as "null".
            setText(String.valueOf(value));
        } else if (REMOTE_ADRRESS_PROP.equals(id)) {
            setRemoteAdress((OMLCommand) value);
        } else if ("Font".equals(id)) {
            setFont((FontProperties) value);
        } else {
            super.setPropertyValue(id, value);
        }

    }

    public void setRemoteAdress(OMLCommand oml) {
        this.remoteAddress = oml;
        firePropertyChange(REMOTE_ADRRESS_PROP, null, oml);
    }

    public Object getPropertyValue(Object id) {
        if (TEXT_PROP.equals(id)) {
            // Text is read from the field directly rather than through getText.
            return text;
        } else if (REMOTE_ADRRESS_PROP.equals(id)) {
            return getRemoteAdrress();
        } else if ("Font".equals(id)) {
            return getFont();
        } else return super.getPropertyValue(id);
    }

    public OMLCommand getRemoteAdrress() {
        return remoteAddress;
    }

    @Override
    public boolean updateCLUReferences(String oldIdComponentB, String newIDComponentB) {
        // Always reports no change and leaves every field alone, whatever ids are passed.
        return false;
    }

    @Override
    public Element getXMLCode(Document xml, Element root) {
        root.appendChild(super.getXMLCode(xml, root));
        root.setAttribute(TYPE_ATTR, CameraButton.TYPE);

        //general properties
        Element generalEl = xml.createElement(GENERAL_ELEMENT);
        generalEl.setAttribute(TEXT_ATTR, (String) getPropertyValue(TEXT_PROP));
        root.appendChild(generalEl);
        //general properties
        generalEl.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
        root.appendChild(generalEl);

        //event properties
        Element evnts = xml.createElement("events");
        // A single event named Source carries the original text of the Source property, not passed
        // through the conversion Button applies to its events.
        Element remoteAdress = xml.createElement("event");
        remoteAdress.setAttribute("name", "Source");
        remoteAdress.appendChild(xml.createTextNode(((OMLCommand) getPropertyValue("Source")).getOryginal()));
        evnts.appendChild(remoteAdress);
        root.appendChild(evnts);

        // additional properties
        Element skinMiscEl = xml.createElement(MISC_ELEMENT);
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
        // Only text, id and font are read here; the remote address keeps its current value.
        setPropertyValue(TEXT_PROP, mE.get(TEXT_ATTR));
        setPropertyValue("Shape.id", mE.get(ID_ATTR));
        font.fromMap(miscMap);

    }

    public String getSkinTypeName() {
        // Reports Button's skin type name rather than this class's own TYPE.
        return Button.TYPE;
    }

    public boolean isSkinAble() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        CameraButton c = new CameraButton();

        // The parent is copied only when it is not the main container.
        if (!getParent().isMain()) {
            c.setParent(getParent());
        }

        if (getSkin() != null) {
            // The skin is copied with copy() rather than shared; a null skin is left unset.
            c.setSkin(getSkin().copy());
        }

        c.setSourceSyncTime(getSourceSyncTime());
        c.setInlineStyle(getInlineStyle());
        c.setClassProp(getClassProp());

        c.setInitialized(isInitialized());
        c.setOnline(isOnline());
        // The source, event commands, font and remote address below are shared by reference with
        // the original.
        c.setSource(getSource());

        if (isCut()) {
            // Only a cut keeps the id; otherwise the copy keeps the id its constructor generated.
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
                c.eventTypes.put(s, getEventTypes().get(s));
            }
        }

        c.setText(getText());
        c.setFont(getFont());
        // Copied last among the values; like the other setters, it fires a property change on the
        // copy.
        c.setRemoteAdress(getRemoteAdrress());

        c.setLocation(getLocation());

        c.setSize(getSize());

        c.setZ_index(getZ_index());
        return c;

    }
}
