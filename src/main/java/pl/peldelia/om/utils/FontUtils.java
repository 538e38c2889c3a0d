package pl.peldelia.om.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts shared by figures and widgets; each family, height and style is made once and kept for
 * the life of the display.
 */
public class FontUtils {
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * @return the cached font of the given family, height (points) and SWT style
	 */
	public static Font getFont(String family, int height, int style) {
		final String key = family + "|" + height + "|" + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), family, height, style);
			fonts.put(key, font);
		}
		return font;
	}

}
