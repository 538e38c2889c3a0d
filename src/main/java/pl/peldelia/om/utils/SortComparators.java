package pl.peldelia.om.utils;

import java.util.Comparator;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

/**
 * Sort orders of tree lists and of generated code: everything by name, ignoring case.
 */
public final class SortComparators {

	public static final Comparator<String> STRINGS = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

	public static final Comparator<String> ACCESS_PATH_COMPARATOR = STRINGS;

	public static final Comparator<TreeObject> TREE_OBJECTS = Comparator.comparing(TreeObject::getName, STRINGS);

	private static final Comparator<ISpecificTreeObject> BY_NAME = Comparator.comparing(ISpecificTreeObject::getName, STRINGS);

	/** Inputs and outputs. */
	public static final Comparator<ISpecificTreeObject> COMPARE_IO = BY_NAME;

	/** Inputs, outputs and peripheries together. */
	public static final Comparator<ISpecificTreeObject> COMPARE_MODULES_AND_PERIPHERIES = BY_NAME;

	public static final Comparator<ISpecificTreeObject> COMPARE_PERIPHERIES = BY_NAME;

	/** Source modules of a thermostat. */
	public static final Comparator<ISpecificTreeObject> SOURCE_MODULES = BY_NAME;

	/** Control modules of a thermostat. */
	public static final Comparator<ISpecificTreeObject> CONTROL_MODULES = BY_NAME;

	private SortComparators() {
	}
}
