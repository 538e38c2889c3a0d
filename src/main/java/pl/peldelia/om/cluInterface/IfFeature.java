package pl.peldelia.om.cluInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;

/**
 * One feature of the interface library: index, name, type, access, default value, unit, divisor
 * and either a range or an enumeration of allowed values.
 */
public class IfFeature {

	private int index;
	private String name;
	private ParamTypes type;
	private AccessTypes accessType = AccessTypes.READ;
	private String defaultValue;
	private String unit;
	private boolean previousValue;
	private float divisor = 1.0f;
	private Integer rangeStart;
	private Integer rangeEnd;
	/** Enumerated values and their names, in library order. */
	private final Map<Integer, String> enumValues = new LinkedHashMap<>();
	private String hint;
	private int acc = -1;
	private FeatureDependency dependency;

	public int getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	/**
	 * @return the index, the number of the feature in get/set calls on the CLU.
	 */
	public int getId() {
		return index;
	}

	/**
	 * @return the index, as {@link #getId()}.
	 */
	public int getValue() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParamTypes getType() {
		return type;
	}

	public void setType(ParamTypes type) {
		this.type = type;
	}

	public void setAccessType(AccessTypes accessType) {
		this.accessType = accessType;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setPreviousValue(boolean previousValue) {
		this.previousValue = previousValue;
	}

	/**
	 * @return the flag set by {@link #setPreviousValue(boolean)} as Lua text ("true" or "false").
	 */
	public String getPreviousValue() {
		return String.valueOf(previousValue);
	}

	public void setDivisor(Float divisor) {
		this.divisor = divisor;
	}

	/**
	 * @return the divisor (1 when none is given).
	 */
	public float getMultiplier() {
		return divisor;
	}

	public void setRange(int start, int end) {
		this.rangeStart = start;
		this.rangeEnd = end;
	}

	public void addEnumValue(Integer value, String name) {
		enumValues.put(value, name);
	}

	/**
	 * @return RANGE, ENUMERATE, or null for a feature without restriction.
	 */
	public RestrictionTypes getRestrictionType() {
		if (rangeStart != null) {
			return RestrictionTypes.RANGE;
		} else if (!enumValues.isEmpty()) {
			return RestrictionTypes.ENUMERATE;
		}
		return null;
	}

	/**
	 * @return the two range bounds, or the enumerated values, or null.
	 */
	public List<Integer> getRestrictionValues() {
		if (rangeStart != null) {
			List<Integer> range = new ArrayList<>();
			range.add(rangeStart);
			range.add(rangeEnd);
			return range;
		} else if (!enumValues.isEmpty()) {
			return new ArrayList<>(enumValues.keySet());
		}
		return null;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public void setDependency(FeatureDependency dependency) {
		this.dependency = dependency;
	}

	/**
	 * @return a new model feature with this name, type (and its restriction), access and unit; its
	 *         init value is the library's default value.
	 */
	public EmbeddedFeature toEmbeddedFeature() {
		ParamTypeDescriptor descriptor = new ParamTypeDescriptor(type);
		List<Integer> values = getRestrictionValues();
		if (values != null) {
			String[] restrictionValues = new String[values.size()];
			for (int i = 0; i < restrictionValues.length; i++) {
				restrictionValues[i] = String.valueOf(values.get(i));
			}
			descriptor.setRestriction(getRestrictionType(), restrictionValues);
			if (getRestrictionType() == RestrictionTypes.ENUMERATE) {
				descriptor.setRestrictionValuesName(enumValues.values().toArray(new String[0]));
			}
		}
		EmbeddedFeature feature = new EmbeddedFeature(name, descriptor, accessType, unit);
		feature.setInitValue(defaultValue);
		return feature;
	}
}
