package pl.peldelia.om.model;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

/**
 * Specific object of a CONTAINER node: a folder of the Object Manager tree made by the user.
 */
public class Container implements ISpecificTreeObject {

	private String name;
	private boolean isRemoved;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isRemoved() {
		return isRemoved;
	}

	@Override
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	@Override
	public String getAccessPath() {
		return getName();
	}
}
