package pl.peldelia.om.utils.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Layouts and widgets shared by views and dialogs.
 */
public class LayoutUtils {

	/**
	 * One-column grid without margins: the layout of a view whose children take GridData (and may
	 * be excluded from it).
	 */
	public static Layout createDefaultLayout() {
		final GridLayout layout = createGridLayout();
		layout.verticalSpacing = 2;
		return layout;
	}

	/**
	 * One-column grid without margins.
	 */
	public static GridLayout createGridLayout() {
		return createGridLayout(1, false);
	}

	/**
	 * Grid of the given columns without margins.
	 */
	public static GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth) {
		final GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	/**
	 * Radio button with the given text and selection listener.
	 */
	public static Button createRadioButton(Composite parent, String text, SelectionListener listener) {
		final Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}
}
