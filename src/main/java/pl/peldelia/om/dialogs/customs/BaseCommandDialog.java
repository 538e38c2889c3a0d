package pl.peldelia.om.dialogs.customs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the command and condition dialogs: a resizable title-area dialog whose content the
 * subclass builds in {@link #createDialogContent(Composite)}. Title and size may be set before the
 * shell exists.
 */
public abstract class BaseCommandDialog extends TitleAreaDialog {
	/** Height of the shell in pixels; 0 keeps the computed height. */
	protected int dialogHeight;

	protected final CommandDialogMode mode;

	private int width;
	private String title;

	public BaseCommandDialog(Shell parentShell, CommandDialogMode mode) {
		super(parentShell);
		this.mode = mode;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/**
	 * Width of the shell in pixels; 0 keeps the computed width.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void setTitle(String newTitle) {
		this.title = newTitle;
		super.setTitle(newTitle);
	}

	@Override
	protected Control createContents(Composite parent) {
		final Control contents = super.createContents(parent);
		if (title != null) {
			super.setTitle(title);
			getShell().setText(title);
		}
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite content = new Composite(area, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		createDialogContent(content);
		return area;
	}

	/**
	 * Builds the dialog's content in the given composite.
	 */
	protected void createDialogContent(Composite parent) {
	}

	@Override
	protected Point getInitialSize() {
		final Point size = super.getInitialSize();
		if (width > 0)
			size.x = width;
		if (dialogHeight > 0)
			size.y = dialogHeight;
		return size;
	}
}
