/*
 * Models a button component whose text follows the feature name of its source command, with a font
 * that starts gray. setPropertyValue routes font edits to setFont, and for a new source it sets
 * the text from the command's feature name before the superclass stores the source. getXMLCode
 * writes the general attributes after the superclass output and builds a misc element from the
 * font's map, which readFromXML later feeds back into the font.
 */
package pl.peldelia.vb.model;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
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

public class StatisticButton extends ContainerComponent implements Cloneable {
    private static final long serialVersionUID = 8098223230709456361L;
    private static final String TYPE = "statisticButton";
    private static int _count = 0;

    private FontProperties font;
    private transient IPropertyDescriptor[] newDescriptors;

    public StatisticButton() {
        super();
        // Pre-increments the shared counter and stores whatever generateId returns.
        _count = generateId("StatisticButton", ++_count);
        font = new FontProperties();
        font.setRgb(ColorConstants.gray.getRGB());
        newDescriptors = new IPropertyDescriptor[2];
        newDescriptors[0] = new TextPropertyDescriptor2("Shape.Text", "Text", "General", null);
        newDescriptors[1] = new FontPropertyDescriptor("Font", "Font");
        descriptorsList.addAll(Arrays.asList(newDescriptors));
        this.setDefaultSkinName("Statistic_Button");
    }

    @Override
    public Image getIcon() {
        return IconImages.getImage("icons/vb/button16.png");
    }

    public void setFont(FontProperties font) {
        this.font = font;
        firePropertyChange("Font", null, font);
    }

    public FontProperties getFont() {
        return font;
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        if ("Font".equals(id)) {
            setFont((FontProperties) value);
        } else if ("Source".equals(id)) {
            // The cast means a Source value must be an OMLCommand; its feature name becomes the
            // text, then the superclass stores the command itself.
            setText(((OMLCommand) value).getFeatureName());
            super.setPropertyValue(id, value);
        } else
            super.setPropertyValue(id, value);
    }

    @Override
    public Object getPropertyValue(Object id) {
        if ("Font".equals(id)) {
            return getFont();
        }
        return super.getPropertyValue(id);
    }

    @Override
    public Element getXMLCode(Document document, Element rootNode) {
        // Superclass output comes first; the type attribute then marks the element as a statistic
        // button.
        rootNode.appendChild(super.getXMLCode(document, rootNode));
        rootNode.setAttribute("type", TYPE);

        // general attributes
        Element generalNode = document.createElement("general");
        generalNode.setAttribute("id", (String) getPropertyValue("Shape.id"));
        rootNode.appendChild(generalNode);

        // text
        generalNode.setAttribute("text", (String) getPropertyValue("Shape.Text"));
        rootNode.appendChild(generalNode);

        // Needs a non-null source command, since toString is called on it.
        generalNode.setAttribute("source", ((OMLCommand) getPropertyValue("Source")).toString());
        rootNode.appendChild(generalNode);

        // misc attributes
        Element node = document.createElement("misc");
        // Each font entry becomes one attribute, with the map key as the attribute name.
        Map<String, String> fontMap = font.toMap();
        for (Map.Entry<String, String> en : fontMap.entrySet()) {
            node.setAttribute(en.getKey(), en.getValue());
        }

        // The misc element is returned to the caller, not rootNode.
        return node;
    }

    @Override
    public void readFromXML(Widget display, Node node) {
        super.readFromXML(display, node);
        Map<String, String> general = getGeneralAttributes(node);
        Map<String, String> misc = getMiscAttributes(node);

        setPropertyValue("Shape.id", general.get("id"));
        setPropertyValue("Shape.Text", general.get("text"));

        // The misc attributes go back into the existing font object, the reverse of the toMap loop
        // in getXMLCode.
        font.fromMap(misc);
    }

    @Override
    public String getSkinTypeName() {
        // Skins are looked up under the button type name, not the statisticButton type written to
        // XML.
        return "button";
    }

    @Override
    public boolean isSkinAble() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        StatisticButton clone = new StatisticButton();
        // The parent is copied only when it is not the main container, and the id is kept only for
        // a cut.
        if (!this.getParent().isMain()) {
            clone.setParent(this.getParent());
        }
        if (this.getSkin() != null) {
            clone.setSkin(this.getSkin().copy());
        }
        clone.setInlineStyle(this.getInlineStyle());
        clone.setClassProp(this.getClassProp());
        clone.setInitialized(this.isInitialized());
        clone.setOnline(this.isOnline());
        clone.setSource(this.getSource());
        if (isCut()) {
            clone.setId(getId());
        }
        clone.setText(this.getText());
        // The clone gets the same FontProperties object, so a change to that object's fields shows
        // in both buttons.
        clone.setFont(this.getFont());
        clone.setLocation(this.getLocation());
        clone.setSize(this.getSize());
        clone.setZ_index(this.getZ_index());
        return clone;
    }
}
