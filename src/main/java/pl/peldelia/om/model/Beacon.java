/*
 * Describes a beacon by name and serial number, with a list of named events that each carry a
 * command. Events are keyed by name. Adding one whose name already exists only replaces that
 * event's command. Lookup returns the first match or null.
 */
package pl.peldelia.om.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Beacon implements Serializable, Cloneable {
	private static final long serialVersionUID = 5223724757324827881L;
	private String name = "";
	private String serialNumber = "";
	private List<BeaconEvent> beaconEvents = new LinkedList<BeaconEvent>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public List<BeaconEvent> getBeaconEvents() {
		return beaconEvents;
	}

	public void setBeaconEvents(List<BeaconEvent> beaconEvents) {
		this.beaconEvents = beaconEvents;
	}

	public BeaconEvent getEventByName(String name) {
		for (BeaconEvent beaconEvent : beaconEvents) {
			// StringUtils.equals treats two nulls as equal, so a null name matches an event with
			// no name.
			if (StringUtils.equals(name, beaconEvent.getName()))
				return beaconEvent;
		}
		return null;
	}

	public void addBeaconEvent(BeaconEvent ev) {
		for (BeaconEvent beaconEvent : beaconEvents) {
			if (StringUtils.equals(beaconEvent.getName(), ev.getName())) {
				// The existing event object is kept, so holders of it see the new command.
				beaconEvent.setCommand(ev.getCommand());
				return;
			}
		}
		beaconEvents.add(ev);
	}

	@Override
	public Object clone() {
		Beacon beacon = new Beacon();
		beacon.name = this.name;
		beacon.serialNumber = this.serialNumber;

		List<BeaconEvent> events = new LinkedList<BeaconEvent>();
		for (BeaconEvent beaconEvent : this.beaconEvents) {
			events.add((BeaconEvent) beaconEvent.clone());
		}
		beacon.beaconEvents = events;
		return beacon;
	}
}
