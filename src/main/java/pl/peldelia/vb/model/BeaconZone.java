/*
 * Models a beacon component with the fixed type "beaconZone", a gray font and an emptied
 * descriptor list; its clone rebuilds events, commands and beacons as new objects and places the
 * copy at a fixed point.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

import pl.peldelia.om.model.Beacon;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.model.FontProperties;

public class BeaconZone extends BeaconComponent {

    private static final long serialVersionUID = -8547760656352566289L;
    /**
     * Shared by all instances; the constructor post-increments it, so ids run BeaconZone0,
     * BeaconZone1 and so on, and each clone also uses up a number.
     */
    private static int _count = 0;

    public BeaconZone() {

        setId("BeaconZone" + _count++);
        type = "beaconZone";
        // Creating the font here is what lets the inherited getXMLCode and readFromXML use it.
        font = new FontProperties();
        font.setRgb(ColorConstants.gray.getRGB());

        // Empties whatever descriptors the superclass constructors added, so the zone offers none.
        descriptorsList.clear();
    }

    public Image getIcon() {
        return IconImages.getImage("icons/vb/oneButton16.png");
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
    public Object clone() {
        BeaconZone c = new BeaconZone();
        // Unlike BeaconComponent.clone, the parent is copied even when it is the main container.
        c.setParent(getParent());
        c.setSkin(getSkin());
        c.setSourceSyncTime(getSourceSyncTime());
        c.setInlineStyle(getInlineStyle());
        c.setClassProp(getClassProp());
        c.setInitialized(isInitialized());
        c.setOnline(isOnline());
        // The source and event commands are rebuilt from their original text, so the copy shares
        // no OMLCommand objects with this zone.
        c.setSource(new OMLCommand(getSource().getOryginal()));
        if (isCut()) {
            c.setId(getId());
        }
        c.eventsList = new ArrayList<String>();
        if ((getAvailableEvents() != null) && (!getAvailableEvents().isEmpty())) {
            for (String availableEvent : getAvailableEvents()) {
                c.eventsList.add(availableEvent);
            }
        }
        c.eventTypes = new HashMap<String, OMLCommand>();
        if ((getEventTypes() != null) && (!getEventTypes().isEmpty())) {
            for (String s : getEventTypes().keySet()) {
                c.eventTypes.put(s, new OMLCommand(getEventTypes().get(s).getOryginal()));
            }
        }
        List<Beacon> beaconsCopy = new LinkedList<Beacon>();
        for (Beacon beacon: this.beacons) {
            beaconsCopy.add((Beacon)beacon.clone());
        }
        c.beacons = beaconsCopy;
        // The copy is always placed at (10, 10) rather than at this zone's location.
        c.setLocation(new Point(10, 10));
        c.setSize(getSize());
        c.setZ_index(getZ_index());
        return c;
    }
}
