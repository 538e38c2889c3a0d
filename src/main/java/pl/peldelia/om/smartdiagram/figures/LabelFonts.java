package pl.peldelia.om.smartdiagram.figures;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts of the smart-diagram labels, made once from the system font: bold for the selected node,
 * and one per nesting level, smaller the deeper the node.
 */
public class LabelFonts {

	private static final FontData SYSTEM = Display.getDefault().getSystemFont().getFontData()[0];

	public static final Font boldFont = font(1, SWT.BOLD);

	private static final Font[] levelFonts = { font(2, SWT.NORMAL), font(1, SWT.NORMAL), font(0, SWT.NORMAL) };

	private LabelFonts() {
	}

	/**
	 * @param level nesting level of the node: 0 for a CLU, 1 for its objects and features, 2 and
	 *            more below them
	 */
	public static Font getLevelFont(int level) {
		return levelFonts[Math.max(0, Math.min(level, levelFonts.length - 1))];
	}

	private static Font font(int larger, int style) {
		return new Font(Display.getDefault(), SYSTEM.getName(), SYSTEM.getHeight() + larger, style);
	}
}
