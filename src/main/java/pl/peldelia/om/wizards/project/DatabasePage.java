/*
 * Shows two labels with the paths that the project's system.xml and measurements.db get. The paths
 * are filled in each time the page is shown, from the project held by the ProjectNamePage of the
 * same wizard, and isTreeCreated looks for both files under that project's location.
 */
package pl.peldelia.om.wizards.project;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The files that the new project gets: its object tree (system.xml) and its measurement database
 * (measurements.db). After the wizard has finished, {@link #isTreeCreated()} tells whether both
 * were written.
 */
public class DatabasePage extends WizardPage {
	private Label treeLabel;
	private Label databaseLabel;

	public DatabasePage(String title) {
		super(title);
		setTitle(title);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("system.xml");
		treeLabel = new Label(composite, SWT.NONE);
		treeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText("measurements.db");
		databaseLabel = new Label(composite, SWT.NONE);
		databaseLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setControl(composite);
	}

	@Override
	public void setVisible(boolean visible) {
		// Labels are filled before super.setVisible so the paths are in place as the page appears;
		// with no project they keep their earlier text, empty at first.
		if (visible) {
			final IProject project = getProject();
			if (project != null) {
				treeLabel.setText(getFile(project, "system.xml").getPath());
				databaseLabel.setText(getFile(project, "measurements.db").getPath());
			}
		}
		super.setVisible(visible);
	}

	private IProject getProject() {
		// The first ProjectNamePage among the wizard's pages supplies the project; null when the
		// wizard has none.
		for (IWizardPage page : getWizard().getPages()) {
			if (page instanceof ProjectNamePage)
				return ((ProjectNamePage) page).getProject();
		}
		return null;
	}

	private static File getFile(IProject project, String name) {
		// The folder is the workspace root's location plus the project name, not the project's own
		// location.
		return new File(project.getWorkspace().getRoot().getLocation().append(project.getName()).toFile(), name);
	}

	/**
	 * @return whether the project's system.xml and measurement database exist
	 */
	public boolean isTreeCreated() {
		final IProject project = getProject();
		// False when there is no project, the project has no location, or either path is missing
		// or is not a regular file.
		return project != null && project.getLocation() != null && project.getLocation().append("system.xml").toFile().isFile()
				&& project.getLocation().append("measurements.db").toFile().isFile();
	}
}
