package pl.peldelia.om.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;

/**
 * Asks for the name of a new container and adds the container to the Object Manager.
 */
public class NewContainerDialog extends Dialog {
	private Text nameText;

	public NewContainerDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.window_newcontainer_lblTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText(Messages.window_newcontainer_hdrGiveContainerName);
		nameText = new Text(composite, SWT.BORDER);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		nameText.setLayoutData(data);
		nameText.addModifyListener(e -> getButton(IDialogConstants.OK_ID).setEnabled(!NameValidator.isNameEmpty(nameText.getText())));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void okPressed() {
		final String name = nameText.getText().trim();
		if (TreeModel.getInstance().getObjectByName(name, ObjectType.CONTAINER) != null) {
			MessageDialogs.showError(getShell(), Messages.message_containernameexists_lblTitle,
					Messages.message_containernameexists_lblMessage);
			return;
		}
		final TreeObject container = ObjectManagerModel.getInstance().createContainer(name, null);
		WorkbenchUtils.refreshViews(true);
		TreeSelectionUtils.select(container, true);
		super.okPressed();
	}
}
