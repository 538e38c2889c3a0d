/*
 * Five directory kinds as plain constants, from UI to SCRIPTS.
 */
package pl.peldelia.om.model.types;

public enum DirType {
		UI, UI_IMAGES, DIAGRAMS, INTERFACE, SCRIPTS;
}
