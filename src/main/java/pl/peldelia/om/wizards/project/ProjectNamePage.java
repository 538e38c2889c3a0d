/*
 * A wizard page that asks for the name of a new project and shows where the project would lie in
 * the workspace. Each edit of the text runs validate, which refreshes the location label, sets or
 * clears the error message and decides whether the page is complete. getProject turns the trimmed
 * name into a workspace project handle. An empty name blocks completion without showing an error.
 * A name already used by a workspace project, a folder or a .omp file is rejected.
 */
package pl.peldelia.om.wizards.project;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.Application;

/**
 * The name of the new project; the project lies in the workspace under that name.
 */
public class ProjectNamePage extends WizardPage {
	private Text nameText;
	private Label locationLabel;

	public ProjectNamePage(String title) {
		super(title);
		setTitle(title);
		// The page starts incomplete, and validate decides completion once the controls exist.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(Messages.window_newproject_hdrProjectName);
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText(Messages.window_newproject_hdrLocationProject);
		locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.addModifyListener(e -> validate());
		setControl(composite);
		// Run once here so the location label and the completion state are set before the first
		// keystroke.
		validate();
	}

	private void validate() {
		final String name = getProjectName();
		// The label follows every edit, even for a name that fails the checks below.
		locationLabel.setText(new File(Application.getWorkspacePath(), name).getPath());
		String error = null;
		// The name may hold only letters, digits, underscore and hyphen, and the workspace must
		// also accept it as a project name. For example, "my proj" fails the pattern and shows the
		// invalid-name message. An empty name gets no message at all.
		if (name.isEmpty() || !name.matches("[A-Za-z0-9_\\-]+")
				|| !ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT).isOK())
			error = name.isEmpty() ? null : Messages.window_newproject_tooltipInvalidName;
		else if (exists(name))
			error = Messages.window_newproject_tooltipProjectNameExists;
		setErrorMessage(error);
		// Completion needs a non-empty name and no error, so the empty case, which has no error
		// message, still blocks the wizard.
		setPageComplete(!name.isEmpty() && error == null);
	}

	/** A project, a folder or a project file of that name in the workspace. */
	private static boolean exists(String name) {
		final String workspace = Application.getWorkspacePath();
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists() || new File(workspace, name).exists()
				|| new File(workspace, name + ".omp").exists();
	}

	private String getProjectName() {
		// The text is trimmed, so surrounding spaces are neither validated nor part of the project
		// name.
		return nameText.getText().trim();
	}

	/**
	 * @return the workspace project of the name entered
	 */
	public IProject getProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}
}
