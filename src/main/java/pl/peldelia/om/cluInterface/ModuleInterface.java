package pl.peldelia.om.cluInterface;

import java.util.LinkedList;

/**
 * An object template of the interface library (an "object" file): the type of CLU objects and
 * peripheries. Its Lua class and type id make the declaration {@code X = <class>:new(<typeId>)}.
 */
public class ModuleInterface extends IfInterface {

	/** The Lua class of objects that are plain virtual objects. */
	private static final String OBJECT_CLASS_NAME = "OBJECT";

	private String name;
	private String objectClass;
	private String version;
	private String className;
	private Integer maxInstances;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type name of peripheries made from this template.
	 */
	public String getTypeName() {
		return name;
	}

	public String getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(String objectClass) {
		this.objectClass = objectClass;
	}

	/**
	 * @return the type number written in {@code <class>:new(<typeId>)}: the template's class.
	 */
	public String getTypeId() {
		return objectClass;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the Lua class of the object.
	 */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setMaxInstances(Integer maxInstances) {
		this.maxInstances = maxInstances;
	}

	/**
	 * A template whose Lua class is the plain OBJECT is a virtual object that the user programs
	 * (timer, calendar, scheduler); one with a Lua class of its own is a hardware periphery.
	 */
	public boolean isProgrammable() {
		return OBJECT_CLASS_NAME.equals(className);
	}

	/**
	 * @return a copy with its own lists (the features, methods and events themselves are shared).
	 */
	public ModuleInterface copy() {
		ModuleInterface copy = new ModuleInterface();
		copy.setName(name);
		copy.setObjectClass(objectClass);
		copy.setVersion(version);
		copy.setClassName(className);
		copy.setMaxInstances(maxInstances);
		copy.setFeatures(new LinkedList<>(getFeatures()));
		copy.setMethods(new LinkedList<>(getMethods()));
		copy.setEvents(new LinkedList<>(getEvents()));
		return copy;
	}
}
