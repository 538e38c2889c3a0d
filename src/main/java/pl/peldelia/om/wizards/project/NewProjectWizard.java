/*
 * Creates a workspace project from the wizard's pages and fills it with its starting files. With
 * no existing project, all six pages are shown, and at finish the tree model is reset and the
 * interfaces file is parsed. With an existing project, only the name page is shown, and that
 * project's interfaces and scripts folders are copied into the new one. performFinish creates and
 * opens the project, then createProjectFiles writes properties.xml, a measurement database and
 * system.xml. The TreeModel singleton carries the properties, root tree and database between these
 * steps, and init must run before addPages and performFinish because they use the pages it builds.
 */
package pl.peldelia.om.wizards.project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pl.peldelia.Messages;
import pl.peldelia.om.Application;
import pl.peldelia.om.adapters.TreeObjectStyler;
import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.commands.general.ReloadInterfacesAction;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.CipherKeyUtils;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.xml.ProjectXmlSerializer;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.om.ui.dialogs.ButtonBarDialog;
import pl.peldelia.om.ui.wizards.WizardBase;

public class NewProjectWizard extends WizardBase implements INewWizard {

	/**
	 * The page fields are null until init builds them, so addPages depends on init having run
	 * first.
	 */
	private ProjectNamePage namePage;
	private ConnectionPage connectionPage;
	private NetworkPage networkPage;
	private WifiPage wifiPage;
	private DatabasePage databasePage;
	private SummaryPage summaryPage;
	private IWorkbench workbench;
	/**
	 * Set in performFinish from the name page's project; it holds the project that was created or
	 * reused.
	 */
	private IProject project;
	/**
	 * When true, createProjectFiles saves the model's current root tree to system.xml instead of
	 * clearing the model first.
	 */
	private final boolean importMode;
	/**
	 * When non-null, the wizard works as "save as": it shows only the name page, skips form checks
	 * and interface parsing, and copies folders from this project.
	 */
	private final IProject existingProject;

	/**
	 * Copied from the database page at finish, and only for new projects; in save-as mode it stays
	 * false.
	 */
	private boolean treeCreated;
	private static final Logger LOG = Logger.getLogger(NewProjectWizard.class);

	public NewProjectWizard(boolean importMode, IProject existingProject) {
		this.importMode = importMode;
		this.existingProject = existingProject;
	}

	@Override
	public void addPages() {
		addPage(namePage);
		// In save-as mode the other pages are still built by init but never added, so their values
		// are read only when this field is null.
		if (existingProject == null) {
			addPage(connectionPage);
			addPage(networkPage);
			addPage(wifiPage);
			addPage(databasePage);
			addPage(summaryPage);
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// For "icons/banners/Instalacja.jpg", the extension is "jpg" and the stem is
		// "icons/banners/Instalacja", because the -1 also drops the dot. The name page then gets
		// "icons/banners/Instalacja_1.jpg".
		final String relativePath = "icons/banners/Instalacja.jpg";
		final String extension = FilenameUtils.getExtension(relativePath);
		final String fileName = relativePath.substring(0, relativePath.length() - extension.length() - 1);

		namePage = new ProjectNamePage(Messages.window_discovery_lblTitle);
		namePage.setMessage(Messages.window_discovery_hdrCLUDiscoveryStep1);
		namePage.setWizard(this);
		namePage.setImageDescriptor(IconImages.getPluginImageDescriptor(fileName + "_" + 1 + "." + extension));

		connectionPage = new ConnectionPage(Messages.window_discovery_lblTitle);
		connectionPage.setMessage(Messages.window_discovery_hdrCLUDiscoveryStep2);
		connectionPage.setWizard(this);
		connectionPage.setImageDescriptor(IconImages.getPluginImageDescriptor(fileName + "_" + 2 + "." + extension));

		networkPage = new NetworkPage(Messages.window_discovery_lblTitle);
		networkPage.setMessage(Messages.window_discovery_hdrCLUDiscoveryStep3);
		networkPage.setWizard(this);
		networkPage.setImageDescriptor(IconImages.getPluginImageDescriptor(fileName + "_" + 2 + "." + extension));

		wifiPage = new WifiPage(Messages.window_discovery_lblTitle);
		wifiPage.setMessage(Messages.window_discovery_hdrCLUDiscoveryStep4);
		wifiPage.setWizard(this);
		wifiPage.setImageDescriptor(IconImages.getPluginImageDescriptor(fileName + "_" + 3 + "." + extension));

		databasePage = new DatabasePage(Messages.window_discovery_lblTitle);
		databasePage.setMessage(Messages.window_discovery_hdrCLUDiscoveryStep5);
		databasePage.setWizard(this);
		databasePage.setImageDescriptor(IconImages.getPluginImageDescriptor(fileName + "_" + 4 + "." + extension));

		summaryPage = new SummaryPage(Messages.window_discovery_lblTitle);
		summaryPage.setMessage(Messages.window_discovery_hdrCLUDiscoveryStep5);
		summaryPage.setWizard(this);
		summaryPage.setImageDescriptor(IconImages.getPluginImageDescriptor(fileName + "_" + 4 + "." + extension));

		this.workbench = workbench;

		// In save-as mode the name page shows the save-as title, and its step message is cleared.
		if (existingProject != null) {
			namePage.setTitle(Messages.window_saveprojectas_lblTitle);
			namePage.setMessage("");
		}
	}

	/* Ukrycie kontrolki okna dialogowego przez zerowy rozmiar danych układu */
	@Override
	public void createPageControls(Composite parent) {

		((Composite) ((Composite) parent.getParent().getParent().getChildren()[1]).getChildren()[0]).getChildren()[1]
				.setLayoutData(new GridData(0, 0));

		// The pages are built only after the dialog control has been shrunk. The shell is then
		// given a fixed size of 510 by 450 pixels.
		super.createPageControls(parent);

		getShell().setSize(510, 450);
	}

	/* Czynności po zakończeniu konfiguracji dotyczącej nowego projektu */
	@Override
	public boolean performFinish() {
		// The key is read before anything else because createProjectFiles always stores a freshly
		// generated key. In save-as mode this saved key is put back at the end, so the model keeps
		// its original key.
		final ProjectProperties projectProperties = TreeModel.getInstance().getProjectProperties();
		final CipherKey projectCipherKey = projectProperties.getProjectCipherKey();

		if (existingProject == null) {
			// Only the connection page is validated. On failure its errors are logged and shown,
			// and returning false keeps the wizard open with nothing changed.
			if (!connectionPage.isFormValid()) {
				LOG.error("Error while creating project - incorrectly completed form." + connectionPage.getFormErrors());
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
						Messages.common_lblError, Messages.message_incorrectform_lblMessage + connectionPage.getFormErrors());
				return false;
			}

			// The model is cleared, the properties made new and a new root built before parsing,
			// so nothing from the previous project remains.
			TreeModel.getInstance().clearModels();
			TreeModel.getInstance().setProjectProperties(new ProjectProperties());
			TreeModel.getInstance().createRootTree();

			// Parse errors are only reported, and the finish goes on to create the project anyway.
			// SAXParseException is caught before SAXException, and FileNotFoundException before
			// IOException, because each is a subclass of the later type.
			try {
				ReloadInterfacesAction reloadInterfacesAction = new ReloadInterfacesAction(
						workbench.getActiveWorkbenchWindow());
				reloadInterfacesAction.parseInterfacesFile();
			} catch (SAXParseException se) {
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
						Messages.message_invalidinterfacesfile_lblTitle, String.format(
								Messages.message_invalidinterfacesfiledetailed_lblMessage, se.getMessage(),
								se.getLineNumber(), se.getColumnNumber()));
			} catch (ParserConfigurationException | SAXException pce) {
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
						Messages.message_invalidinterfacesfile_lblTitle,
						Messages.message_invalidinterfacesfile_lblMessage);
			} catch (FileNotFoundException fnfe) {
				LOG.error("Interface file not found.", fnfe);
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError,
						Messages.message_notfoundinterfacefile_lblMessage + fnfe.getMessage());
				
			} catch (IOException e) {
				LOG.error("Unknown error while accessing to interfaces base file. ", e);
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError,
						Messages.message_unknowninterfacefileioerror_lblMessage + e.getMessage());
			}
		}

		final IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Returning false here leaves the wizard open with no project created.
		if (workspace == null)
			return false;

		if (workspace.getRoot() == null)
			return false;

		project = namePage.getProject();

		try {
			// The description carries only the name, so the project is placed at the default
			// workspace location.
			final IProjectDescription description = workspace.newProjectDescription(project.getName());

			// An existing project of this name is reused rather than recreated. A closed one is
			// opened, since Eclipse cannot create folders or files in a closed project.
			if (!project.exists()) {
				project.create(description, null);
			}

			if (!project.isOpen()) {
				project.open(null);
			}

			createProjectFiles(project, Platform.getLocation(), null);

		} catch (CoreException coreException) {

			// The CoreException is classified by its message text. A case clash with an existing
			// project and a failed file write each get their own dialog, and any other failure
			// gets the generic one; every branch keeps the wizard open.
			if (coreException.getMessage().startsWith("A resource exists with a different case")) {
				LOG.error("In the workspace exists a project of the same name. Size of letters is indistinguishable.",
						coreException);
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
						Messages.message_errorcreatingproject_lblIncorrectName,
						Messages.message_errorcreatingproject_lblMessage);
				return false;
			}

			// Both prefixes are checked so the write failure is recognised whichever language the
			// platform reports it in.
			if (coreException.getMessage().startsWith("Could not write file") || coreException.getMessage().startsWith("Nie można zapisać pliku")) {
				LOG.error("You probably do not have permissions to write to the specified directory.", coreException);
				MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
						Messages.message_errorsaveingfile_lblTitle, Messages.message_errorsaveingfile_lblMessage);
				return false;
			}

			LOG.error("An unknown error occurred while creating the project!", coreException);

			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorcreatingproject_lblTitle,
					Messages.message_errorcreatingproject_lblUnkownError);
			return false;
		}

		// After success the project is revealed in the active window, and the workbench is marked
		// not dirty because the files were just written.
		BasicNewResourceWizard.selectAndReveal(project, workbench.getActiveWorkbenchWindow());
		WorkbenchUtils.setDirty(false);

		if (existingProject == null) {
			treeCreated = databasePage.isTreeCreated();

		} else {
			// Restores the key captured at the start, replacing the one generated in
			// createProjectFiles.
			TreeModel.getInstance().getProjectProperties().setProjectCipherKey(projectCipherKey);
		}
		
		TreeModel.getInstance().setTreeSaved(true);	
		
		// The adapter registered for TreeObject is cast to TreeObjectStyler so it receives the
		// final properties. If another adapter type were registered, this cast would throw
		// ClassCastException.
		IWorkbenchAdapter2 workbenchAdapter = Platform.getAdapterManager().getAdapter(new TreeObject(), IWorkbenchAdapter2.class);
		((TreeObjectStyler)workbenchAdapter).updateProperties(TreeModel.getInstance().getProjectProperties());

		return true;
	}

	/* Tworzenie i kopiowanie plików do nowego projektu */
	private void createProjectFiles(IProject project, IPath location, IProgressMonitor iProgressMonitor)
			throws CoreException {

		final Path scriptsPath = new Path("scripts");
		final Path interfacePath = new Path("interfaces");
		final Path propertiesPath = new Path("properties.xml");

		final IFolder scriptsFolder = project.getFolder(scriptsPath);
		final IFolder interfacesFolder = project.getFolder(interfacePath);
		final IFile propertiesFile = project.getFile(propertiesPath);

		final ProjectProperties projectProperties = TreeModel.getInstance().getProjectProperties();
		// The system id is cleared so the new project does not carry the previous project's id.
		projectProperties.setSystemId(null);

		/* Uzupełnienie właściwości projektu na podstawie danych z formularza */
		if (existingProject == null) {
			// The IP range, netmask and gateway are copied only when the connection page reports a
			// configured network. The Wi-Fi SSID and password are always copied from the network
			// page.
			if (connectionPage.isNetworkConfigured()) {
				projectProperties.setIpRangeStart(connectionPage.getIpRangeStart());
				projectProperties.setIpRangeEnd(connectionPage.getIpRangeEnd());

				projectProperties.setNetmask(connectionPage.getNetmask());
				projectProperties.setGateway(connectionPage.getGateway());
			}

			String ssid = networkPage.getSsid();
			String password = networkPage.getPassword();

			projectProperties.setWifiSSID(ssid);
			projectProperties.setWifiPassword(password);
		}

		// A new key is generated for every project, save-as copies included. It reaches
		// properties.xml through the save on the next line.
		CipherKey cipherKey = new CipherKey(CipherKeyUtils.getKeyMaterial(), CipherKeyUtils.getInitVector());
		cipherKey.generate();
		projectProperties.setProjectCipherKey(cipherKey);

		// The properties are written before the tree is cleared or the database is created, so
		// properties.xml exists even if a later step fails.
		TreeModel.getInstance().saveProjectProperties(propertiesFile.getRawLocation().toFile());

		/* Zapisuj drzewo w projekcie jako system.xml */
		final NavigationView view = WorkbenchUtils.getNavigationView();
		TreeObject rootTree = TreeModel.getInstance().getRootTree();

		// Outside import mode, the model is emptied and the view is given the fresh root. In
		// import mode the tree already in the model is what gets saved.
		if (!importMode) {
			TreeModel.getInstance().removeAll();
			
			// The root is read again after removeAll, so the tree saved below is the same one the
			// view shows.
			rootTree = TreeModel.getInstance().getRootTree();
			view.showInput(rootTree);
		}

		// The wrapper is registered before create(), which writes its first rows through the model's
		// database. On an SQLException it is closed, the previous database is put back and the error
		// is passed on as a CoreException, so the project is not finished.
		final DatabaseWrapper previousDatabase = TreeModel.getInstance().getMeasurementDatabase();
		final DatabaseWrapper wrapper = new DatabaseWrapper(project);
		TreeModel.getInstance().setMeasurementDatabase(wrapper);
		try {
			wrapper.create();
		} catch (SQLException e) {
			wrapper.close();
			TreeModel.getInstance().setMeasurementDatabase(previousDatabase);
			LOG.error("An error occurred while creating the measurement database!", e);
			throw new CoreException(new Status(IStatus.ERROR, Platform.PI_RUNTIME,
					"Measurement database could not be created.", e));
		}

		// getRawLocation gives a file-system path, and the serializer writes system.xml there
		// directly rather than through the workspace API.
		final IFile xmlProjectFile = project.getFile(new Path("system.xml"));
		final IPath xmlLocationFile = xmlProjectFile.getRawLocation();

		/* Zapisz drzewo urządzeń do pliku system.xml */
		try {
			// Failures here are logged and shown but not rethrown, so the finish still reports
			// success.
			ProjectXmlSerializer.saveTree(rootTree, xmlLocationFile.toFile());

			view.setProject(project);
			StringBuilder stringBuilder = new StringBuilder();

			// Builds the path "<workspace path><separator><project name>.omp". For example, a
			// project named "Dom" gives "Dom.omp" in the workspace folder, and the model receives
			// this path together with the project.
			stringBuilder.append(Application.getWorkspacePath());
			stringBuilder.append(File.separatorChar);
			stringBuilder.append(project.getName());
			stringBuilder.append('.');
			stringBuilder.append("omp");

			File existProjectFile = new File(stringBuilder.toString());
			TreeModel.getInstance().setProject(project, existProjectFile);

		} catch (Exception e) {
			LOG.error("An error occurred related to the save tree of objects in the system.xml file!", e);
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorcreatingproject_lblTitle,
					Messages.message_errorcreatingproject_lblErrorSaveingTree);
		}

		if (existingProject != null) {

			// The refresh runs before the copies so the workspace sees files written outside its
			// API. FORCE lets the copy proceed even if resources are out of sync with the disk.
			existingProject.refreshLocal(IResource.DEPTH_INFINITE, iProgressMonitor);

			final IFolder existInterfacesFolder = existingProject.getFolder("interfaces");
			final IFolder existScriptsFolder = existingProject.getFolder("scripts");

			existInterfacesFolder.copy(interfacesFolder.getFullPath(), IResource.FORCE, null);
			existScriptsFolder.copy(scriptsFolder.getFullPath(), IResource.FORCE, null);

		} else {
			// A new project gets two empty folders. The force flag makes each folder be created
			// even if the local file system is out of sync with the workspace.
			scriptsFolder.create(true, true, null);
			interfacesFolder.create(true, true, null);
		}

		// A skins folder at the workspace root is created when missing and is shared by every
		// project. mkdir creates only this one level.
		final IPath skinsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("skins");
		if (!skinsPath.toFile().exists()) {
			skinsPath.toFile().mkdir();
		}
	}

	/**
	 * Meaningful only after performFinish has run for a new project.
	 */
	public boolean isTreeCreated() {
		return treeCreated;
	}

	@Override
	public String getWindowTitle() {
		// The container is assumed to be a ButtonBarDialog. Each time the title is requested, a
		// 100-pixel-high strip as wide as its title area is redrawn.
		ButtonBarDialog container = (ButtonBarDialog) getContainer();
		getShell().redraw(0, 0, container.getTitleArea().getSize().x, 100, true);
		return super.getWindowTitle();
	}

	public IProject getExistingProject() {
		return existingProject;
	}
}
