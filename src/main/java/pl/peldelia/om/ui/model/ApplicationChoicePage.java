/*
 * Lets the user pick an application on a wizard page, listing either the workspace applications or
 * repository ones in a five-column table. The Locally check box chooses the source: showLocal and
 * showServer refill the category combo and toggle the download and remove buttons, then
 * showCategory fills the table, while search always queries the repository. Every list goes
 * through showApplications, which sets the page message, clears the description and marks the page
 * incomplete; only a table selection completes it again. Repository calls run under a busy cursor
 * through busy, where a null answer means no connection.
 */
package pl.peldelia.om.ui.model;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.ApplicationRepository;
import pl.peldelia.om.apps.ApplicationUtils;
import pl.peldelia.om.apps.model.AppInfo;
import pl.peldelia.om.dialogs.customs.MessageDialogs;

/**
 * The application to install: the applications of the workspace ("locally") or those of the
 * repository, by category or found by a search; repository applications can be downloaded into the
 * workspace, local ones removed from it.
 */
public class ApplicationChoicePage extends WizardPage {

	private static final Logger LOG = Logger.getLogger(ApplicationChoicePage.class);

	/** Search parameter of the repository: the text the applications contain. */
	static final String PARAM_SEARCH = "search";

	private Button localButton;
	private Combo categoryCombo;
	private Text searchText;
	private Button searchButton;
	private TableViewer viewer;
	private Label descriptionLabel;
	private Button downloadButton;
	private Button removeButton;

	/** The local applications, of all categories. */
	private List<AppInfo> localApplications = new LinkedList<>();

	public ApplicationChoicePage() {
		super("applicationChoice");
		setTitle(Messages.window_installapplication_lblSelectApplication);
		setDescription(Messages.window_installapplication_lblChoiceApplication);
		// The wizard's finish stays disabled until an application is selected in the table.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		final Composite filter = new Composite(composite, SWT.NONE);
		// Five columns so the check box, category label, combo, search field and search button
		// share one row.
		filter.setLayout(new GridLayout(5, false));
		filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		localButton = new Button(filter, SWT.CHECK);
		localButton.setText(Messages.window_installapplication_lblLocally);
		localButton.setSelection(true);
		new Label(filter, SWT.NONE).setText(Messages.window_installapplication_hdrCategory);
		categoryCombo = new Combo(filter, SWT.READ_ONLY);
		categoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText = new Text(filter, SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchButton = new Button(filter, SWT.PUSH);
		searchButton.setText(Messages.window_installapplication_btnLblSearch);

		// Single selection, so the first element of the selection is the only selected
		// application.
		viewer = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.heightHint = 200;
		viewer.getTable().setLayoutData(tableData);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		column(Messages.window_installapplication_hdrName, 180, AppInfo::getName);
		column(Messages.window_installapplication_hdrVersion, 70, AppInfo::getVersion);
		column(Messages.window_installapplication_hdrAuthor, 120, AppInfo::getAuthor);
		// The minimum CLU version is turned into text because the column provider must return a
		// String.
		column(Messages.window_installapplication_hdrMinVersionCLU, 110, app -> String.valueOf(app.getMinCluVersion()));
		// Supported CLU types are joined with a comma and space, so two types "X" and "Y" show as
		// "X, Y".
		column(Messages.window_installapplication_hdrTypesCLU, 110, app -> String.join(", ", app.getSupportedCluTypes()));

		new Label(composite, SWT.NONE).setText(Messages.window_installapplication_hdrDescription);
		descriptionLabel = new Label(composite, SWT.WRAP);
		final GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A width hint gives the wrapping label a width to wrap at; without it a long description
		// would widen the page.
		descriptionData.widthHint = 500;
		descriptionData.heightHint = 50;
		descriptionLabel.setLayoutData(descriptionData);

		final Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(2, false));
		downloadButton = new Button(buttons, SWT.PUSH);
		downloadButton.setText(Messages.window_installapplication_btnLblMoveToLocal);
		removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText(Messages.window_installapplication_lblRemoveApplication);

		// Toggling the check box switches the source, reloading the categories and table from the
		// workspace or the repository.
		localButton.addSelectionListener(selected(() -> {
			if (localButton.getSelection())
				showLocal();
			else
				showServer();
		}));
		categoryCombo.addSelectionListener(selected(this::showCategory));
		searchButton.addSelectionListener(selected(this::search));
		downloadButton.addSelectionListener(selected(this::download));
		removeButton.addSelectionListener(selected(this::remove));
		// Each selection change shows the chosen application's description (empty when it has
		// none) and completes the page only when something is selected.
		viewer.addSelectionChangedListener(e -> {
			final AppInfo app = getSelectedApplication();
			descriptionLabel.setText(app == null || app.getDescription() == null ? "" : app.getDescription());
			setPageComplete(app != null);
		});

		// The initial local list is loaded last, since showLocal uses the combo, buttons, table
		// and label created above.
		setControl(composite);
		showLocal();
	}

	private void column(String title, int width, Function<AppInfo, String> text) {
		final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((AppInfo) element);
			}
		});
	}

	private static SelectionAdapter selected(Runnable action) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		};
	}

	/**
	 * @return the application selected in the list, or null
	 */
	public AppInfo getSelectedApplication() {
		// An empty selection yields null from getFirstElement, which callers treat as nothing
		// chosen.
		return (AppInfo) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/** The applications of the workspace, filtered by the categories they have. */
	private void showLocal() {
		// Re-reads the workspace every time, so downloads and removals made since show up.
		localApplications = ApplicationRepository.listLocalApplications();
		final List<String> categories = new LinkedList<>();
		// The all-categories entry goes first, so select(0) starts with the unfiltered list.
		categories.add(ApplicationUtils.ALL_CATEGORIES);
		categories.addAll(ApplicationUtils.listCategories(localApplications));
		categoryCombo.setItems(categories.toArray(new String[0]));
		categoryCombo.select(0);
		downloadButton.setEnabled(false);
		removeButton.setEnabled(true);
		showCategory();
	}

	/** The categories of the repository; the applications of the first one. */
	private void showServer() {
		downloadButton.setEnabled(true);
		removeButton.setEnabled(false);
		// A null list means the repository did not answer; the combo is then emptied and the table
		// shows the no-connection warning.
		final List<String> categories = busy(ApplicationRepository::listServerCategories);
		if (categories == null) {
			categoryCombo.removeAll();
			showApplications(null);
			return;
		}
		categoryCombo.setItems(categories.toArray(new String[0]));
		// Selecting the first category makes the combo's text non-empty, so showCategory loads
		// that category from the repository.
		categoryCombo.select(0);
		showCategory();
	}

	private void showCategory() {
		// A read-only combo returns an empty text after removeAll or deselectAll.
		final String category = categoryCombo.getText();
		// Local lists are filtered in memory; for the repository an empty category gives an empty
		// list without a request.
		if (localButton.getSelection())
			showApplications(ApplicationUtils.filterByCategory(localApplications, category));
		else if (category.isEmpty())
			showApplications(Collections.<AppInfo> emptyList());
		else
			showApplications(busy(() -> ApplicationRepository.loadCategoryApplications(category)));
	}

	/** The repository applications that contain the text. */
	private void search() {
		// Blank or whitespace-only input does nothing, keeping the current list.
		final String text = searchText.getText().trim();
		if (text.isEmpty())
			return;
		// Setting the check box from code fires no selection event, so the buttons are switched
		// here rather than by showServer.
		localButton.setSelection(false);
		downloadButton.setEnabled(true);
		removeButton.setEnabled(false);
		// The combo is cleared because search results belong to no single category.
		categoryCombo.deselectAll();
		showApplications(busy(() -> ApplicationRepository.searchServerApplications(Collections.singletonMap(PARAM_SEARCH, text))));
	}

	/**
	 * @param applications the applications to list; null when the repository did not answer
	 */
	private void showApplications(List<AppInfo> applications) {
		if (applications == null)
			setMessage(Messages.window_installapplication_hdrNoConnection, IMessageProvider.WARNING);
		else if (applications.isEmpty())
			setMessage(Messages.window_installapplication_hdrNoApplication, IMessageProvider.INFORMATION);
		else
			setMessage(null);
		// A null list is shown as an empty table; replacing the input drops the selection, hence
		// the cleared description and incomplete page.
		viewer.setInput(applications == null ? Collections.emptyList() : applications);
		descriptionLabel.setText("");
		setPageComplete(false);
	}

	/** Downloads the selected repository application into the workspace. */
	private void download() {
		final AppInfo app = getSelectedApplication();
		if (app == null) {
			MessageDialogs.showWarning(getShell(), Messages.common_lblWarning, Messages.message_yumustselectapplication_lblMessage);
			return;
		}
		final IRunnableWithProgress downloading = monitor -> {
			monitor.beginTask(Messages.window_installapplication_hdrDownloadingApplication, IProgressMonitor.UNKNOWN);
			try {
				ApplicationRepository.downloadApplication(app, true);
			} catch (Exception e) {
				// Any failure is wrapped because the runnable may only throw
				// InvocationTargetException or InterruptedException; run rethrows it to the catch
				// below.
				throw new InvocationTargetException(e);
			} finally {
				monitor.done();
			}
		};
		try {
			// Runs in the UI thread (fork false) without a cancel button (cancelable false).
			getContainer().run(false, false, downloading);
			// Reached only when the download threw nothing.
			MessageDialogs.showInformation(getShell(), Messages.common_lblInformation, Messages.message_applicationwasmoved_lblMessage);
		} catch (InvocationTargetException | InterruptedException e) {
			LOG.error("Error while downloading application " + app.getServerId(), e);
			MessageDialogs.showError(getShell(), Messages.common_lblError, Messages.message_errormovingapplication_lblMessage);
		}
	}

	/** Removes the selected local application from the workspace. */
	private void remove() {
		final AppInfo app = getSelectedApplication();
		if (app == null) {
			MessageDialogs.showWarning(getShell(), Messages.common_lblWarning, Messages.message_yumustselectapplication_lblMessage);
			return;
		}
		// Cancelling the confirmation leaves the list unchanged.
		if (!MessageDialog.openConfirm(getShell(), Messages.common_lblConfirmation, Messages.window_installapplication_lblRemoveApplication + ": " + app.getName() + "?"))
			return;
		try {
			ApplicationRepository.deleteLocalApplication(app);
		} catch (Exception e) {
			LOG.error("Error while removing application " + app.getServerId(), e);
			MessageDialogs.showError(getShell(), Messages.common_lblError, Messages.message_errorremoveapplication_lblMessage);
		}
		// Reloads the workspace list after both success and failure, which also resets the
		// category to all.
		showLocal();
	}

	private <T> T busy(Supplier<T> request) {
		final List<T> result = new LinkedList<>();
		// showWhile runs the request synchronously in the UI thread under a busy cursor; the list
		// carries the result out of the lambda, which cannot assign a local.
		BusyIndicator.showWhile(getShell().getDisplay(), () -> result.add(request.get()));
		// Returns what the request returned, which may be null.
		return result.get(0);
	}
}
