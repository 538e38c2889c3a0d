package pl.peldelia.om.apps.model;

import java.util.ArrayList;
import java.util.List;

import pl.peldelia.om.model.ParamTypeDescriptor;

/**
 * One {@code <variable>} of an application with the value(s) the user set: an array variable holds
 * several values, any other the first one.
 */
public class AppVariable {
	private String name;
	private String label;
	private ParamTypeDescriptor type;
	private boolean array;
	private int maxCount;
	private final List<String> values = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The type set by {@link #setType(ParamTypeDescriptor)}.
	 */
	public ParamTypeDescriptor getTypeInfo() {
		return type;
	}

	public void setType(ParamTypeDescriptor type) {
		this.type = type;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * The value of a single variable; "" until one is set.
	 */
	public String getValue() {
		return values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * The values set by the user (live list).
	 */
	public List<String> getValues() {
		return values;
	}
}
