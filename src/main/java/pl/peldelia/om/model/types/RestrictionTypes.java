/*
 * Two restriction kinds; ParamTypes drops ordering operators for ENUMERATE.
 */
package pl.peldelia.om.model.types;

public enum RestrictionTypes {
	RANGE, ENUMERATE;
}
