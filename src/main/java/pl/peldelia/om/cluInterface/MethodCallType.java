package pl.peldelia.om.cluInterface;

/**
 * SET writes a feature of the object, EXECUTE runs an action (call="set" in the library).
 */
public enum MethodCallType {
	SET, EXECUTE;
}
