package pl.peldelia.om.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A method parameter whose allowed values are fixed (name, value) pairs.
 */
public class MethodParametrizedParameter extends ScriptParameter {

	private List<Parametrization> parametrizations = new LinkedList<>();

	public MethodParametrizedParameter(String name, ParamTypeDescriptor type) {
		super(name, type);
	}

	public List<Parametrization> getParametrizations() {
		return parametrizations;
	}

	public void setParametrizations(List<Parametrization> parametrizations) {
		this.parametrizations = parametrizations;
	}

	/**
	 * Keeps the parametrizations, which the copy shares.
	 */
	@Override
	public ScriptParameter getCopy() {
		MethodParametrizedParameter param = new MethodParametrizedParameter(getName(), getType());
		param.setValue(getValue());
		param.setDefaultValue(getDefaultValue());
		param.setUnit(getUnit());
		param.setDivisor(getDivisor());
		param.setOptional(isOptional());
		param.setParametrizations(parametrizations);
		return param;
	}

	/**
	 * One allowed value of the parameter and its name.
	 */
	public static class Parametrization {

		private final String name;
		private final String value;

		public Parametrization(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
