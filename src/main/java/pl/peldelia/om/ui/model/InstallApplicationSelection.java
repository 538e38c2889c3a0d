package pl.peldelia.om.ui.model;

import java.io.IOException;

import org.apache.log4j.Logger;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.ApplicationRepository;
import pl.peldelia.om.apps.model.AppDefinition;
import pl.peldelia.om.apps.model.AppInfo;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.ui.wizards.WizardBase;

/**
 * Install-application dialog: the application (local or from the repository), the target CLU and
 * the instance name. Read after the dialog returned OK.
 */
public class InstallApplicationSelection extends WizardBase {

	private static final Logger LOG = Logger.getLogger(InstallApplicationSelection.class);

	private ApplicationChoicePage choicePage;
	private ApplicationTargetPage targetPage;

	private AppDefinition applicationDefinition;
	private String applicationName;
	private CLU clu;

	public InstallApplicationSelection() {
		setWindowTitle(Messages.toolbar_lblInstallApplication);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		choicePage = new ApplicationChoicePage();
		targetPage = new ApplicationTargetPage(choicePage);
		addPage(choicePage);
		addPage(targetPage);
	}

	/**
	 * Finish only on the last page: its CLU and name belong to the application chosen now.
	 */
	@Override
	public boolean canFinish() {
		return getContainer().getCurrentPage() == targetPage && targetPage.isPageComplete();
	}

	/**
	 * Reads the chosen application: a local one from the workspace, one from the repository from
	 * the server.
	 */
	@Override
	public boolean performFinish() {
		final AppInfo info = choicePage.getSelectedApplication();
		AppDefinition definition = null;
		try {
			if (info.getRepositoryUrl() == null)
				definition = ApplicationRepository.findLocalApplication(info);
			else
				definition = ApplicationRepository.downloadApplication(info, false);
		} catch (IOException e) {
			LOG.error("Error while reading application " + info.getServerId(), e);
		}
		if (definition == null) {
			targetPage.setErrorMessage(Messages.message_errorfilewithapplication_lblMessage);
			return false;
		}
		applicationDefinition = definition;
		clu = targetPage.getClu();
		applicationName = targetPage.getApplicationName();
		return true;
	}

	public AppDefinition getApplicationDefinition() {
		return applicationDefinition;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public CLU getClu() {
		return clu;
	}
}
