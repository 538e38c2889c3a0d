package pl.peldelia.om.utils;

import org.eclipse.swt.graphics.RGB;

/**
 * Label colours of the object trees (TreeObjectStyler).
 */
public class TreeColors {
	/** An object of a CLU that is switched off. */
	public static final RGB DISABLED_COLOR = new RGB(160, 160, 160);
	/** An object of a CLU in emergency mode. */
	public static final RGB EMERGENCY_COLOR = new RGB(200, 0, 0);
	/** An inactive input/output or IO module. */
	public static final RGB INACTIVE_COLOR = new RGB(128, 128, 128);
	/** A link placed in a container, and what lies under it. */
	public static final RGB LINK_COLOR = new RGB(0, 0, 192);
	/** A CLU whose traffic is not encrypted. */
	public static final RGB UNENCRYPTED_COLOR = new RGB(210, 110, 0);
}
