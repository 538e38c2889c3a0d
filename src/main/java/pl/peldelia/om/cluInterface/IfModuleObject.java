package pl.peldelia.om.cluInterface;

/**
 * One object of a module firmware (an input or output of an IO module): its class ("in" for an
 * input), how many the module has, its name, its class type id and its interface.
 */
public class IfModuleObject extends ModuleInterface {

	private Integer count;
	private String type;

	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * @return the value set by {@link #setCount(Integer)}.
	 */
	public int getObjectCount() {
		return count;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the class type id, the value set by {@link #setType(String)}.
	 */
	public String getObjectType() {
		return type;
	}

	/**
	 * @return the class type id, as {@link #getObjectType()}; for the placeholder of an unknown
	 *         object (no type) the class it carries.
	 */
	@Override
	public String getTypeId() {
		return type != null ? type : super.getTypeId();
	}

	/**
	 * Takes the features, methods and events of the given interface.
	 */
	public void setInterface(IfInterface ifInterface) {
		setFeatures(ifInterface.getFeatures());
		setMethods(ifInterface.getMethods());
		setEvents(ifInterface.getEvents());
	}

	/**
	 * @param vector - the event number.
	 * @return the name of the event with this number, or null.
	 */
	public String getEventName(String vector) {
		for (EventDefinition event : getEvents()) {
			if (event.getId().equals(vector)) {
				return event.getName();
			}
		}
		return null;
	}
}
