package pl.peldelia.om.utils;

/**
 * How a dropped or pasted object is added to a container: moved, linked or copied.
 */
public enum PasteMode {
	MOVE, LINK, COPY;
}
