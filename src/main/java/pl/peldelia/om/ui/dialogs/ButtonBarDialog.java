package pl.peldelia.om.ui.dialogs;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import pl.peldelia.om.dialogs.customs.CommandDialogMode;

/**
 * Wizard dialog whose buttons can be relabelled and disabled by id (IDialogConstants: FINISH_ID 16,
 * CANCEL_ID 1; OK_ID 0 stands for the finish button, the one that makes open() return OK).
 */
public class ButtonBarDialog extends WizardDialog {
	/** The button bar, for code outside the dialog (ShellCenterer removes it). */
	public Control buttonBar;

	protected final CommandDialogMode mode;

	/** Buttons kept disabled; the wizard's own button updates do not enable them again. */
	private final Set<Integer> disabledButtons = new HashSet<Integer>();

	public ButtonBarDialog(Shell parentShell, IWizard wizard, CommandDialogMode mode) {
		super(parentShell, wizard);
		this.mode = mode;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		buttonBar = super.createButtonBar(parent);
		return buttonBar;
	}

	/**
	 * The title area at the top of the dialog.
	 */
	@Override
	public Composite getTitleArea() {
		return super.getTitleArea();
	}

	public void setButtonEnabled(int buttonId, boolean enabled) {
		final int id = toButtonId(buttonId);
		if (enabled)
			disabledButtons.remove(id);
		else
			disabledButtons.add(id);
		final Button button = getButton(id);
		if (button == null || button.isDisposed())
			return;
		button.setEnabled(enabled);
		// An enabled back, next or finish button follows the wizard's state again.
		if (enabled && getCurrentPage() != null)
			updateButtons();
	}

	public void setButtonLabel(int buttonId, String label) {
		final Button button = getButton(toButtonId(buttonId));
		if (button == null || button.isDisposed())
			return;
		button.setText(label);
		setButtonLayoutData(button);
		button.getParent().layout(true);
	}

	@Override
	public void updateButtons() {
		// Without its button bar (ShellCenterer disposes it) the dialog has no buttons to update.
		if (buttonBar != null && buttonBar.isDisposed())
			return;
		super.updateButtons();
		for (Integer id : disabledButtons) {
			final Button button = getButton(id);
			if (button != null && !button.isDisposed())
				button.setEnabled(false);
		}
	}

	private static int toButtonId(int buttonId) {
		return buttonId == IDialogConstants.OK_ID ? IDialogConstants.FINISH_ID : buttonId;
	}
}
