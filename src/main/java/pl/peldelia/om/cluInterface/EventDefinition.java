package pl.peldelia.om.cluInterface;

import java.util.Objects;

import pl.peldelia.om.model.Event;

/**
 * One event of the interface library: its name, its address (the event number on the CLU) and
 * hint.
 */
public class EventDefinition {

	private String name;
	private String address;
	private String hint;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the event number, the value set by {@link #setAddress(String)}.
	 */
	public String getId() {
		return address;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @return a new model event: this name, the address as its vector, and the hint.
	 */
	public Event toEventDefinition() {
		Event event = new Event(name);
		event.setVector(address);
		event.setHint(hint);
		return event;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EventDefinition)) {
			return false;
		}
		EventDefinition event = (EventDefinition) obj;
		return Objects.equals(name, event.name) && Objects.equals(address, event.address) && Objects.equals(hint, event.hint);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, address, hint);
	}
}
