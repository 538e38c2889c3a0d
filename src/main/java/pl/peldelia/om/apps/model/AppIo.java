package pl.peldelia.om.apps.model;

/**
 * One IO slot of an IO group ({@code <io type minVersion eventName/>}): the IO type it takes, the
 * minimal module version and the event that calls the group's function.
 */
public class AppIo {
	private String type;
	private int minVersion;
	private String eventName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(Integer minVersion) {
		this.minVersion = minVersion;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
}
