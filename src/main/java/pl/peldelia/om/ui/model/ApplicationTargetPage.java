/*
 * Collects the CLU an application is installed on and the name of its instance, for the
 * application picked on the choice page. Each time the page is shown it reads that choice, refills
 * the CLU combo and proposes a name, then validates. Validation runs again on every edit of the
 * name. The `clus` list and the combo items are filled together, so a combo index is also a list
 * index.
 */
package pl.peldelia.om.ui.model;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.ApplicationUtils;
import pl.peldelia.om.apps.model.AppInfo;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.service.TreeModel;

/**
 * The CLU the chosen application is installed on (one that runs it) and the name of the instance,
 * which names its Lua table and file: free in the project.
 */
public class ApplicationTargetPage extends WizardPage {

	private final ApplicationChoicePage choicePage;
	private Combo cluCombo;
	private Text nameText;
	/**
	 * Set in setVisible before validate reads it; item i matches combo item i.
	 */
	private List<CLU> clus;

	public ApplicationTargetPage(ApplicationChoicePage choicePage) {
		super("applicationTarget");
		this.choicePage = choicePage;
		setTitle(Messages.toolbar_lblInstallApplication);
		// Starts incomplete, so the wizard cannot finish before validate has run.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(Messages.window_installapplication_lblChoiceCLU);
		cluCombo = new Combo(composite, SWT.READ_ONLY);
		cluCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText(Messages.window_installapplication_hdrName);
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.addModifyListener(e -> validate());
		setControl(composite);
	}

	/**
	 * Lists the CLUs that run the application chosen on the first page and proposes its id as name.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			final AppInfo info = choicePage.getSelectedApplication();
			setDescription(info.getName());
			clus = ApplicationUtils.getCompatibleClus(info);
			// Clears entries left from an earlier visit, when another application may have been
			// chosen.
			cluCombo.removeAll();
			for (CLU clu : clus)
				cluCombo.add(clu.getName());
			if (!clus.isEmpty())
				cluCombo.select(0);
			// Non-word characters become underscores, e.g. "my.app-1" gives "my_app_1". setText
			// also fires the modify listener.
			nameText.setText(info.getId().replaceAll("\\W", "_"));
			validate();
		}
		super.setVisible(visible);
	}

	private void validate() {
		final String name = getApplicationName();
		String error = null;
		// Checks run in order: no compatible CLU, an invalid identifier, then a name already in
		// the tree. An empty name sets no message.
		if (clus.isEmpty())
			error = Messages.message_selectcorrectapplication_lblMessage;
		else if (!name.isEmpty() && !NameValidator.isIdentifier(name))
			error = Messages.message_wrongapplicationname_lblMessage;
		else if (TreeModel.getInstance().getObjectByName(name) != null)
			error = Messages.message_applicationnameexists_lblMessage;
		setErrorMessage(error);
		// An empty name leaves the page incomplete without showing an error.
		setPageComplete(error == null && !name.isEmpty());
	}

	public CLU getClu() {
		// The combo is read-only, so its selection index always points at an item filled from
		// `clus`.
		return clus.get(cluCombo.getSelectionIndex());
	}

	public String getApplicationName() {
		// Trimmed, so surrounding spaces are not counted in validation or in the name.
		return nameText.getText().trim();
	}
}
