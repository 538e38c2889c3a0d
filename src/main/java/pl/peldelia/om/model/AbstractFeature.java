package pl.peldelia.om.model;

import pl.peldelia.om.model.interfaces.IFeature;

/**
 * Common base of the built-in ({@link EmbeddedFeature}) and user defined ({@link DefinedFeature})
 * features of an object.
 */
public abstract class AbstractFeature implements IFeature {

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
