package pl.peldelia.om.validation;

/**
 * Result of validating a parameter value or a command.
 */
public enum ValidationResult {
	NO_ERROR, NO_VALUE, INVALID_TYPE, INVALID_VALUE, INVALID_BOOL_VALUE, INVALID_STRING_LENGTH, OUT_OF_RANGE,
	INVALID_PARAMETER, NO_CONDITION;
}
