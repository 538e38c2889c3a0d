/*
 * Describes one script parameter: its name, its type descriptor, its current and default values,
 * and a display unit, a divisor and an optional flag. The setters for unit and divisor reject null
 * and zero, so getUnit never returns null and getDivisor never returns zero. equals and hashCode
 * both cover every field, so two parameters are interchangeable only when all of them match.
 * getCopy builds a separate instance with the same field values, and that copy shares the same
 * type descriptor.
 */
package pl.peldelia.om.model;

import pl.peldelia.om.model.interfaces.IFeature;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.types.AccessTypes;

public class ScriptParameter implements IFeature, ISpecificTreeObject {

	private String name;
	private String value;
	private String defaultValue;
	private ParamTypeDescriptor extendParamType;
	private String unit = "";
	private float divisor = 1.0f;
	private boolean optional = false;

	/**
	 * Leaves value and defaultValue null, whereas the two-argument constructor sets both to empty
	 * strings.
	 */
	public ScriptParameter() {
	}

	public ScriptParameter(String name, ParamTypeDescriptor extendParamType) {
		setName(name);
		this.extendParamType = extendParamType;
		this.value = "";
		this.defaultValue = "";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public ParamTypeDescriptor getType() {
		return extendParamType;
	}

	public void setExtendParamType(ParamTypeDescriptor extendParamType) {
		this.extendParamType = extendParamType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isDefault() {
		// True for any non-null default, including the empty string set by the two-argument
		// constructor.
		return defaultValue != null;
	}

	@Override
	public AccessTypes getAccessType() {
		// Every parameter reports the ALL access type whatever its state.
		return AccessTypes.ALL;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		// A null unit is ignored, which keeps unit non-null so equals can call getUnit().equals
		// without a check.
		if (unit != null)
			this.unit = unit;
	}

	public float getDivisor() {
		return divisor;
	}

	public void setDivisor(float divisor) {
		// A zero divisor is ignored and the previous value is kept, starting from 1.0, so dividing
		// by it cannot hit zero.
		if (divisor != 0.0f)
			this.divisor = divisor;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@Override
	public String toString() {
		return getName() + " (" + getDefaultValue() + ": " + getType() + ")";
	}

	@Override
	public boolean isRemoved() {
		// Parameters cannot be removed: this always reports false, and setRemoved below does
		// nothing.
		return false;
	}

	@Override
	public void setRemoved(boolean isRemoved) {

	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScriptParameter)) {
			return false;
		}
		ScriptParameter param = (ScriptParameter) obj;

		// String.valueOf lets null names and defaults be compared without a separate null check.
		if (!String.valueOf(param.getName()).equals(String.valueOf(this.getName())))
			return false;

		if (!String.valueOf(param.getDefaultValue()).equals(String.valueOf(this.getDefaultValue())))
			return false;

		if (!(param.getUnit().equals(this.getUnit())))
			return false;

		// Float.compare is used so that NaN values and signed zeros compare consistently, with no
		// plain == on floats.
		if (Float.compare(param.getDivisor(), this.getDivisor()) != 0)
			return false;

		if (!(param.isOptional() == this.isOptional()))
			return false;

		// These two checks together make a null type equal only to a null type; a non-null type
		// defers to the descriptor's own equals.
		if (param.getType() == null && this.getType() != null)
			return false;

		if (param.getType() != null && !param.getType().equals(this.getType()))
			return false;

		if (param.getValue() == null && this.getValue() != null)
			return false;

		if (param.getValue() != null && !param.getValue().equals(this.getValue()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defaultValue == null) ? 0 : defaultValue.hashCode());
		result = prime * result + Float.floatToIntBits(divisor);
		result = prime * result + ((extendParamType == null) ? 0 : extendParamType.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// 1231 and 1237 are the same constants that Boolean.hashCode returns for true and false.
		result = prime * result + (optional ? 1231 : 1237);
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public String getAccessPath() {

		return getName();
	}

	public ScriptParameter getCopy() {
		// The type descriptor reference is passed through as is, while all other fields are copied
		// through the setters.
		ScriptParameter param = new ScriptParameter(name, extendParamType);
		param.setValue(value);
		param.setDefaultValue(defaultValue);
		param.setUnit(unit);
		param.setDivisor(divisor);
		param.setOptional(optional);
		return param;
	}

}
