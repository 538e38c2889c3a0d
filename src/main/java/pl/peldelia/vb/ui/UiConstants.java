package pl.peldelia.vb.ui;

import org.eclipse.draw2d.geometry.Point;

import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * Constants of the visual builder's page layout.
 */
public class UiConstants {

	/** Size of the page menu bar; its width follows the page, y is its height. */
	public static final Point MENU_SIZE = new Point(0, VisualBuilderUtils.MENU_HEIGHT);

	private UiConstants() {
	}
}
