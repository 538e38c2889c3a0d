/*
 * Lists page names; HEATING is the single value.
 */
package pl.peldelia.vb.model;

public enum VBPageName {
	HEATING
}
