/*
 * Three command kinds, INVOKE, SETTER and GETTER, as plain constants.
 */
package pl.peldelia.om.model.types;

public enum OMLCommandType {
	INVOKE, SETTER, GETTER;
}
