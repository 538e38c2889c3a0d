package pl.peldelia.om.model.types;

/**
 * Enum which indicates the current configuration type
 */
public enum CLUConfigurationType {
	/**
	 * Declaration order fixes ordinal(); add new types at the end.
	 */
	ALL, MAIN, SCRIPTS, INPUT_OUTPUTS, DEFINED_FEATURES, EVENTS, PERIPHERIES, APPLICATIONS
}
