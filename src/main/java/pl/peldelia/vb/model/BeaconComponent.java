/*
 * Models a container component that holds a list of beacons, each with a name, a serial number and
 * named events carrying commands. getXMLCode writes the type, a general element with the id, and a
 * beacons element with one beacon element per beacon and one event element per event, then returns
 * a misc element built from the font. readFromXML rebuilds the beacon list from the same elements.
 * getAllOMLCommands adds every beacon event command to those of the superclass, and clone copies
 * the beacons one by one.
 */
package pl.peldelia.vb.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.peldelia.om.model.Beacon;
import pl.peldelia.om.model.BeaconEvent;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.model.FontProperties;

public class BeaconComponent extends ContainerComponent implements Cloneable {

    private static final long serialVersionUID = -5355224834025363205L;
    private static final String MISC_ELEMENT = "misc";
    private static final String ID_ATTR = "id";
    private static final String NAME_ATTR = "name";
    private static final String GENERAL_ELEMENT = "general";
    private static final String TYPE_ATTR = "type";
    private static final String BEACONS_ELEMENT = "beacons";
    /**
     * Written to the type attribute by getXMLCode; left null here, and BeaconZone sets it to
     * "beaconZone".
     */
    protected String type = null;
    /**
     * Not created in this class, yet getXMLCode and readFromXML dereference it, so a subclass must
     * assign it in its constructor, as BeaconZone does.
     */
    protected FontProperties font;
    /**
     * Each beacon owns its events; getXMLCode, readFromXML, getAllOMLCommands and clone all walk
     * this list in order.
     */
    protected List<Beacon> beacons = new LinkedList<Beacon>();

    @Override
    public Image getIcon() {
        return IconImages.getImage("icons/vb/oneButton16.png");
    }

    @Override
    public Element getXMLCode(Document xml, Element root) {
        root.appendChild(super.getXMLCode(xml, root));
        root.setAttribute(TYPE_ATTR, type);
        Element general = xml.createElement(GENERAL_ELEMENT);
        // The id comes from the Shape.id property, and readFromXML stores it back there.
        general.setAttribute(ID_ATTR, (String) getPropertyValue("Shape.id"));
        root.appendChild(general);

        Element beaconsEl = xml.createElement(BEACONS_ELEMENT);
        for (Beacon beacon : beacons) {
            Element beaconEl = xml.createElement("beacon");
            beaconEl.setAttribute(NAME_ATTR, beacon.getName());
            beaconEl.setAttribute("sn", beacon.getSerialNumber());
            for (BeaconEvent beaconEvent : beacon.getBeaconEvents()) {
                Element beaconEventEl = xml.createElement("event");
                // Event names are upper-cased on output, so an event named enter is written as
                // ENTER and comes back as ENTER after a read.
                beaconEventEl.setAttribute(NAME_ATTR, beaconEvent.getName().toUpperCase());
                // The event's command is converted by changeOMcommandToCLUrequest before it
                // becomes the element's text.
                beaconEventEl.appendChild(xml.createTextNode(changeOMcommandToCLUrequest(beaconEvent.getCommand())));
                beaconEl.appendChild(beaconEventEl);
            }
            beaconsEl.appendChild(beaconEl);
        }
        root.appendChild(beaconsEl);

        Element skinMiscEl = xml.createElement(MISC_ELEMENT);
        Map<String, String> additionalProps = font.toMap();
        for (Map.Entry<String, String> entry : additionalProps.entrySet()) {
            skinMiscEl.setAttribute(entry.getKey(), entry.getValue());
        }
        // The misc element holding the font attributes is returned rather than appended; the
        // caller decides where it goes.
        return skinMiscEl;
    }

    @Override
    protected void generateDimensionAttributes(Element element) {
        element.setAttribute("width", (String) getPropertyValue("Shape.Width"));
        element.setAttribute("height", (String) getPropertyValue("Shape.Height"));
    }

    @Override
    public void readFromXML(Widget source, Node n) {
        // Besides what the superclass reads, the id, the beacons with their events and the font.
        super.readFromXML(source, n);
        setPropertyValue("Shape.id", getGeneralAttributes(n).get(ID_ATTR));
        // A fresh list replaces the old one, so beacons from an earlier read don't survive; a node
        // with no beacon elements leaves it empty.
        beacons = new LinkedList<Beacon>();
        // getElementsByTagName searches all descendants in document order, not only direct
        // children; the same holds for each beacon's event elements below.
        NodeList beaconEls = ((Element) n).getElementsByTagName("beacon");
        for (int i = 0; i < beaconEls.getLength(); i++) {
            Element beaconEl = (Element) beaconEls.item(i);
            Beacon beacon = new Beacon();
            beacon.setName(beaconEl.getAttribute(NAME_ATTR));
            beacon.setSerialNumber(beaconEl.getAttribute("sn"));
            NodeList beaconEventEls = beaconEl.getElementsByTagName("event");
            for (int j = 0; j < beaconEventEls.getLength(); j++) {
                Element beaconEventEl = (Element) beaconEventEls.item(j);
                // The event name and text are taken as stored, and the text is wrapped in an
                // OMLCommand without any conversion.
                beacon.addBeaconEvent(new BeaconEvent(beaconEventEl.getAttribute(NAME_ATTR), new OMLCommand(beaconEventEl.getTextContent())));
            }
            beacons.add(beacon);
        }
        font.fromMap(getMiscAttributes(n));
    }

    @Override
    public String getSkinTypeName() {
        return "";
    }

    @Override
    public boolean isSkinAble() {
        return false;
    }

    /**
     * Returns the live list, so a caller's changes affect what is saved, cloned and listed by
     * getAllOMLCommands.
     */
    public List<Beacon> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<Beacon> beacons) {
        // Stores the given list itself, without copying it.
        this.beacons = beacons;
    }

    public String getType() {
        return type;
    }

    @Override
    public List<OMLCommand> getAllOMLCommands() {
        // Beacon event commands are appended after the superclass's commands, beacon by beacon.
        List<OMLCommand> all = super.getAllOMLCommands();
        for (Beacon beacon : beacons) {
            List<BeaconEvent> beaconEvents = beacon.getBeaconEvents();
            for (BeaconEvent beaconEvent : beaconEvents) {
                all.add(beaconEvent.getCommand());
            }
        }
        return all;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BeaconComponent c = new BeaconComponent();
        c.text = text;
        c.type = type;
        // The parent is copied only when it is not the main container.
        if (!getParent().isMain()) {
            c.setParent(getParent());
        }
        c.setClassProp(getClassProp());
        c.setInitialized(isInitialized());
        c.setOnline(isOnline());
        // Only a cut keeps the id; otherwise the copy keeps whatever id it got on construction.
        if (isCut()) {
            c.setId(getId());
        }
        List<Beacon> beaconsCopy = new LinkedList<Beacon>();
        // Each beacon is cloned so the copy gets its own Beacon objects rather than sharing this
        // component's.
        for (Beacon beacon: beacons) {
            beaconsCopy.add((Beacon)beacon.clone());
        }
        c.beacons = beaconsCopy;
        c.setLocation(getLocation());
        c.setSize(getSize());
        c.setZ_index(getZ_index());
        return c;
    }
}
