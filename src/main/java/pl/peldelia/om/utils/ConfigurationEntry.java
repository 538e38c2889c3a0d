package pl.peldelia.om.utils;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

/**
 * One feature, method or event entry of an object's configuration: the object, the entry's name
 * and its position.
 */
public class ConfigurationEntry {

	private final ISpecificTreeObject object;
	private final String name;
	private final int index;

	public ConfigurationEntry(ISpecificTreeObject object, String name, int index) {
		this.object = object;
		this.name = name;
		this.index = index;
	}

	public ISpecificTreeObject getObject() {
		return object;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}
}
