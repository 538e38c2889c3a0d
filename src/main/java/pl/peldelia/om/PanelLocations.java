package pl.peldelia.om;

import org.eclipse.draw2d.geometry.Point;

/**
 * Locations of the page panels and the image files of the periphery windows.
 */
public class PanelLocations {

	/** Location of a statistic or thermostat panel on its page. */
	public static final Point DEFAULT_LOCATION = new Point(0, 0);

	/** Suffixes tried, in this order, for "&lt;name&gt;_window&lt;suffix&gt;" in the periphery folder. */
	public static final String[] imageSuffixes = { ".png", ".jpg", ".gif", ".bmp" };

	private PanelLocations() {
	}
}
