package pl.peldelia.om.model;

import pl.peldelia.om.model.types.AccessTypes;

/**
 * A user variable of a CLU: name, type, default value (declared in the configuration) and the
 * current value read from the CLU.
 */
public class DefinedFeature extends AbstractFeature {

	private ParamTypeDescriptor type;
	private String defaultValue;
	private String value;

	@Override
	public ParamTypeDescriptor getType() {
		return type;
	}

	public void setType(ParamTypeDescriptor type) {
		this.type = type;
	}

	/**
	 * User variables are read and written alike.
	 */
	@Override
	public AccessTypes getAccessType() {
		return AccessTypes.ALL;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return getName() + " : " + type;
	}
}
