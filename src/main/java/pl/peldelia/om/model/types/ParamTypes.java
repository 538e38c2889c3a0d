/*
 * Describes parameter value types, checks text against a type given by its ordinal, and derives
 * the comparison operators and type lists offered for each type.
 */
package pl.peldelia.om.model.types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public enum ParamTypes {
	STRING, NUMBER, BOOLEAN, TIME_STAMP, TABLE;

	@Override
	public String toString() {
		return name().toLowerCase();
	}

	/**
	 * type is an ordinal of this enum, or -1 for none, and unknown ordinals end in false. For
	 * example, NUMBER accepts "2.5", TIME_STAMP accepts only integers so "2.5" fails, and STRING
	 * rejects blank text.
	 */
	public static boolean isValueCorrect(String valueString, int type) {
		if (type == TABLE.ordinal()) {
			// Table values are not validated
			return true;
		} else if (type == -1) {
			// No type parameter
			return false;
		} else if (type == STRING.ordinal()) {
			if (valueString.trim().length() > 0) { return true; }
		} else if (type == NUMBER.ordinal()) {
			try {
				Double.valueOf(valueString);
				return true;
			} catch (NumberFormatException e) {
				// Not a number
				return false;
			}
		} else if (type == BOOLEAN.ordinal()) {
			if ("true".equalsIgnoreCase(valueString) || ("false".equalsIgnoreCase(valueString))) {
				return true;
			}
		} else if (type == TIME_STAMP.ordinal()) {
			try {
				Integer.valueOf(valueString);
				return true;
			} catch (Exception e) {
				// Not a number
				return false;
			}
		}
		return false;
	}

	public static List<String> getAvailableOperators(ParamTypes type, RestrictionTypes scriptRestrictionType) {
		List<String> operators = new ArrayList<String>();

		operators.add("==");
		operators.add("~=");

		if (type == ParamTypes.NUMBER || type == ParamTypes.TIME_STAMP) {
			// Ordering operators apply only to NUMBER and TIME_STAMP, and not when values are
			// restricted to an enumeration.
			if (scriptRestrictionType == null || scriptRestrictionType != RestrictionTypes.ENUMERATE) {
				operators.add("<");
				operators.add("<=");
				operators.add(">");
				operators.add(">=");
			}
		}

		return operators;
	}

	public static ParamTypes getTypeForContent(String content) {
		ParamTypes type = STRING;
		// BOOLEAN is tested before NUMBER and anything else stays STRING, even empty text: "true"
		// gives BOOLEAN, "7" gives NUMBER and "on" gives STRING.
		if (isValueCorrect(content, ParamTypes.BOOLEAN.ordinal())) {
			type = BOOLEAN;
		} else if (isValueCorrect(content, ParamTypes.NUMBER.ordinal())) {
			type = NUMBER;
		}
		return type;
	}

	public static Object[] getAvailableTypes() {
		List<ParamTypes> availableTypes = new LinkedList<ParamTypes>();
		// TIME_STAMP and TABLE are left out, which gives STRING, NUMBER and BOOLEAN in declaration
		// order.
		for (ParamTypes typ : values()) {
			if (typ != TIME_STAMP && typ != TABLE) {
				availableTypes .add(typ);
			}
		}
		return availableTypes.toArray();
	}
}
