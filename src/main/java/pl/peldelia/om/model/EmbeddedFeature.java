package pl.peldelia.om.model;

import java.util.Objects;

import pl.peldelia.om.model.types.AccessTypes;

/**
 * A built-in feature of a CLU, IO or periphery, taken from the interface library: name, type,
 * access and unit, with the init value written to the CLU configuration and the live value read
 * from the CLU. Equality uses the interface part only (name, type, access, unit).
 */
public class EmbeddedFeature extends AbstractFeature {

	private ParamTypeDescriptor type;
	private AccessTypes accessType;
	private String unit;
	private String initValue;
	private String value;

	public EmbeddedFeature(String name, ParamTypeDescriptor type, AccessTypes accessType, String unit) {
		setName(name);
		this.type = type;
		this.accessType = accessType;
		this.unit = unit;
	}

	@Override
	public ParamTypeDescriptor getType() {
		return type;
	}

	@Override
	public AccessTypes getAccessType() {
		return accessType;
	}

	public String getUnit() {
		return unit;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The type descriptor is shared with the copy.
	 */
	public EmbeddedFeature getCopy() {
		EmbeddedFeature copy = new EmbeddedFeature(getName(), type, accessType, unit);
		copy.setInitValue(initValue);
		copy.setValue(value);
		copy.setRemoved(isRemoved());
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EmbeddedFeature)) {
			return false;
		}
		EmbeddedFeature feature = (EmbeddedFeature) obj;
		return Objects.equals(getName(), feature.getName()) && Objects.equals(type, feature.type)
				&& accessType == feature.accessType && Objects.equals(unit, feature.unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getName(), type, accessType, unit);
	}

	@Override
	public String toString() {
		return getName() + " : " + type;
	}
}
