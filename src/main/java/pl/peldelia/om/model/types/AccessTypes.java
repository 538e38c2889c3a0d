/*
 * Access kinds READ, WRITE and ALL, as plain constants.
 */
package pl.peldelia.om.model.types;

public enum AccessTypes {
	READ, WRITE, ALL;
}
