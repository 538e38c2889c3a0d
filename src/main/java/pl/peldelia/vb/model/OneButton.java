/*
 * A beacon-based button model with type "oneButton", a gray default font and an optional icon
 * path. Its clone copies the common component settings and event data into a new instance. It also
 * gives the duplicate its own list of cloned beacons.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Image;

import pl.peldelia.om.model.Beacon;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.properties.model.FontProperties;

public class OneButton extends BeaconComponent {

	private static final long serialVersionUID = 7125030521291182205L;

	private static int _count = 0;
	
	private String iconPath; 
	
	public OneButton() {
		// The counter is incremented, then replaced by generateId's result; the font created next
		// gives every new button a gray colour.
		_count = generateId("OneButton", ++_count);
		type = "oneButton";
		font = new FontProperties();
		font.setRgb(ColorConstants.gray.getRGB());
	}

	@Override
	public Image getIcon() {
		return IconImages.getImage("icons/vb/oneButton16.png");
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		OneButton duplicate = new OneButton();
		if (!this.getParent().isMain())
			duplicate.setParent(this.getParent());
		duplicate.setSkin(this.getSkin());
		duplicate.setSourceSyncTime(this.getSourceSyncTime());
		duplicate.setInlineStyle(this.getInlineStyle());
		duplicate.setClassProp(this.getClassProp());
		duplicate.setInitialized(this.isInitialized());
		duplicate.setOnline(this.isOnline());
		duplicate.setSource(this.getSource());
		if (this.isCut())
			duplicate.setId(this.getId());
		duplicate.eventsList = new ArrayList<String>();
		if (this.getAvailableEvents() != null && !this.getAvailableEvents().isEmpty())
			for (String s : this.getAvailableEvents()) {
				duplicate.eventsList.add(s);
			}
		duplicate.eventTypes = new HashMap<String, OMLCommand>();
		if (this.getEventTypes() != null && !this.getEventTypes().isEmpty())
			for (String s : this.getEventTypes().keySet()) {
				duplicate.eventTypes.put(s, this.getEventTypes().get(s));
			}
		// Each Beacon is cloned into a new LinkedList, so the duplicate does not share this
		// button's list.
		List<Beacon> newBeacons = new LinkedList<Beacon>();
		for (Beacon b : this.beacons)
			newBeacons.add((Beacon) b.clone());
		duplicate.beacons = newBeacons;
		duplicate.setLocation(this.getLocation());
		duplicate.setSize(this.getSize());
		duplicate.setZ_index(this.getZ_index());
		duplicate.setIconPath(this.getIconPath());
		// Unlike the beacons, the font is handed over as the same FontProperties object, and the
		// skin is passed without copy().
		duplicate.setFont(this.font);
		return duplicate;
	}
	
	public String getIconPath() {
		return iconPath;
	}
	
	public void setIconPath(String path) {
		iconPath = path;
	}

	public void setFont(FontProperties font2) {
		font = font2;
		// The old value is passed as null, so the event carries only the new font.
		firePropertyChange("Font", null, font2);
	}
}
