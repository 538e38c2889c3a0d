/*
 * Edits one tree object through a multi-page editor whose pages depend on what the object has.
 * init accepts only five kinds of specific object and wraps the object in an ObjectEditorModel.
 * createPages adds a page for each non-empty part the model exposes, and each page builds its
 * table with createTable from a function that gives a row's texts. Every edit goes through the
 * model and then fires PROP_DIRTY, so isDirty asks the model. doSave has the model write the
 * object and then marks the object changed and the tree unsaved.
 */
package pl.peldelia.om.editors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.part.MultiPageEditorPart;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.ApplicationUtils;
import pl.peldelia.om.apps.model.AppIoGroup;
import pl.peldelia.om.apps.model.AppVariable;
import pl.peldelia.om.dialogs.CommandParameterDialog;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.skins.SkinLibrary;

/**
 * Editor of a CLU, an input/output, a periphery, an application instance or an interface opened
 * from the project tree, with a page for each kind of thing the object has: its features (init
 * values), a CLU's user features, its events (their commands, built in the
 * CommandParameterDialog) and its methods; an application's variables and IO groups; an
 * interface's settings. The changes are held in an {@link ObjectEditorModel} until saved; saving
 * writes them into the object, marks the object changed and the project tree unsaved.
 */
public class ObjectEditor extends MultiPageEditorPart {

	public static final String ID = "pl.peldelia.om.editors.ObjectEditor";

	private ObjectEditorModel model;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// An input of any other kind gives null, which fails every instanceof check below and ends
		// in PartInitException.
		ISpecificTreeObject object = input instanceof TreeObjectEditorInput ? ((TreeObjectEditorInput) input).getTreeObject().getSpecificObject() : null;
		if (!(object instanceof CLU || object instanceof AbstractInputOutput || object instanceof PeripheryCLU || object instanceof ApplicationInstance
				|| object instanceof DiagramContainer))
			throw new PartInitException("No object editor for " + input.getName());
		super.init(site, input);
		setPartName(input.getName());
		// The model is built only after the check, so every page and isDirty may rely on it.
		model = new ObjectEditorModel(object);
	}

	private TreeObject getTreeObject() {
		return ((TreeObjectEditorInput) getEditorInput()).getTreeObject();
	}

	@Override
	protected void createPages() {
		// The lists of features, events and methods are tested for being empty; user features,
		// variables and interface settings are null for objects that lack them.
		if (!model.getFeatures().isEmpty())
			addPage(createFeaturesPage(), Messages.window_interfaceobject_tab_embeddedfeatures_tabName);
		if (model.getDefinedFeatures() != null)
			addPage(createDefinedFeaturesPage(), Messages.window_interfaceobject_tab_userfeatures_tabName);
		if (!model.getEvents().isEmpty())
			addPage(createEventsPage(), Messages.common_lblEvents);
		if (!model.getMethods().isEmpty())
			addPage(createMethodsPage(), Messages.common_lblMethods);
		if (model.getVariables() != null)
			addPage(createApplicationPage(), Messages.window_initapplication_hdrInitialization);
		if (model.getInterfaceSettings() != null)
			addPage(createInterfacePage(), Messages.window_visualbuilder_tab_appearance_tabName);
		if (getPageCount() == 0) // an object that has none of these (a template without features) shows its empty features
			addPage(createFeaturesPage(), Messages.window_interfaceobject_tab_embeddedfeatures_tabName);
	}

	private void addPage(Control page, String text) {
		// addPage returns the new page's index, which the tab text needs.
		setPageText(addPage(page), text);
	}

	// ---------------------------------------------------------------- pages

	private Control createFeaturesPage() {
		Composite page = createPage(getContainer());
		// The row texts follow the order of the headers: name, type, unit, init value.
		TableViewer table = createTable(page, model.getFeatures(), e -> {
			EmbeddedFeature f = (EmbeddedFeature) e;
			return new String[] { f.getName(), String.valueOf(f.getType()), f.getUnit(), f.getInitValue() };
		}, Messages.window_interfaceobject_tab_embeddedfeatures_hdrFeatureName, Messages.common_lblType,
				Messages.window_interfaceobject_tab_embeddedfeatures_hdrUnit, Messages.window_interfaceobject_tab_embeddedfeatures_hdrInitialValue);
		// The same action serves a double-click and the Edit button.
		Runnable edit = () -> editInitValue(table);
		table.addDoubleClickListener(e -> edit.run());
		createButton(createButtonBar(page), Messages.menu_lblEdit, edit);
		return page;
	}

	/** A read-only feature gets no init value. */
	private void editInitValue(TableViewer table) {
		EmbeddedFeature feature = (EmbeddedFeature) table.getStructuredSelection().getFirstElement();
		if (feature == null || feature.getAccessType() == AccessTypes.READ)
			return;
		InputDialog dialog = new InputDialog(getSite().getShell(), feature.getName(), Messages.window_interfaceobject_tab_embeddedfeatures_hdrInitialValue,
				feature.getInitValue(), value -> ObjectEditorModel.validateValue(value, feature.getType()));
		// setInitValue returns null when it took the value; a refusal changes neither the table
		// nor the dirty state.
		if (dialog.open() == Window.OK && model.setInitValue(feature, dialog.getValue()) == null)
			changed(table);
	}

	private Control createDefinedFeaturesPage() {
		Composite page = createPage(getContainer());
		TableViewer table = createTable(page, model.getDefinedFeatures(), e -> {
			DefinedFeature f = (DefinedFeature) e;
			return new String[] { f.getName(), String.valueOf(f.getType()), f.getDefaultValue() };
		}, Messages.common_lblName, Messages.common_lblType, Messages.window_interfaceobject_tab_embeddedfeatures_hdrInitialValue);
		Runnable edit = () -> {
			DefinedFeature feature = (DefinedFeature) table.getStructuredSelection().getFirstElement();
			// The dialog writes into the model in its okPressed, so OK already means the model
			// changed.
			if (feature != null && new DefinedFeatureDialog(getSite().getShell(), feature).open() == Window.OK)
				changed(table);
		};
		table.addDoubleClickListener(e -> edit.run());
		Composite bar = createButtonBar(page);
		createButton(bar, Messages.common_btnLblAdd, () -> {
			// A null feature makes the dialog add a new user feature.
			if (new DefinedFeatureDialog(getSite().getShell(), null).open() == Window.OK)
				changed(table);
		});
		createButton(bar, Messages.menu_lblEdit, edit);
		createButton(bar, Messages.common_lblDelete, () -> {
			DefinedFeature feature = (DefinedFeature) table.getStructuredSelection().getFirstElement();
			if (feature != null) {
				// changed then refreshes the table, which re-reads its input list from the model.
				model.removeDefinedFeature(feature);
				changed(table);
			}
		});
		return page;
	}

	/**
	 * The events on the left; the commands of the selected one on the right, added, edited (in the
	 * CommandParameterDialog, with the event) and removed.
	 */
	private Control createEventsPage() {
		SashForm page = new SashForm(getContainer(), SWT.HORIZONTAL);
		Composite left = createPage(page);
		// The events table also shows each event's commands joined with "; ".
		TableViewer events = createTable(left, model.getEvents(), e -> {
			Event event = (Event) e;
			return new String[] { event.getName(), String.join("; ", event.getCommands()) };
		}, Messages.window_interfaceobject_tab_events_hdrEventName, Messages.window_interfaceobject_tab_events_hdrAssignedCommands);
		Composite right = createPage(page);
		org.eclipse.swt.widgets.List commands = new org.eclipse.swt.widgets.List(right, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		commands.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The commands list is reloaded from the selected event, and the events table is refreshed
		// so its joined column follows the change; an empty selection clears the list.
		Runnable show = () -> {
			Event event = (Event) events.getStructuredSelection().getFirstElement();
			commands.setItems(event != null ? event.getCommands().toArray(new String[0]) : new String[0]);
			events.refresh();
		};
		events.addSelectionChangedListener(e -> show.run());
		Composite bar = createButtonBar(right);
		createButton(bar, Messages.common_btnLblAdd, () -> {
			Event event = (Event) events.getStructuredSelection().getFirstElement();
			// An index equal to the command count makes editCommand add a command. Example: with 2
			// commands, index 2 opens the dialog with empty text and sets command 2.
			if (event != null && editCommand(event, event.getCommands().size()))
				show.run();
		});
		Runnable edit = () -> {
			Event event = (Event) events.getStructuredSelection().getFirstElement();
			// getSelectionIndex is -1 when no command is selected, which is refused here.
			if (event != null && commands.getSelectionIndex() >= 0 && editCommand(event, commands.getSelectionIndex()))
				show.run();
		};
		// DefaultSelection comes from a double-click or Enter on a list item.
		commands.addListener(SWT.DefaultSelection, e -> edit.run());
		createButton(bar, Messages.menu_lblEdit, edit);
		createButton(bar, Messages.common_lblDelete, () -> {
			Event event = (Event) events.getStructuredSelection().getFirstElement();
			if (event != null && commands.getSelectionIndex() >= 0) {
				// show does not fire PROP_DIRTY, so the delete fires it itself.
				model.removeEventCommand(event, commands.getSelectionIndex());
				show.run();
				firePropertyChange(PROP_DIRTY);
			}
		});
		page.setWeights(1, 1);
		return page;
	}

	/**
	 * Builds the command at the index (the end: a new one) in the CommandParameterDialog.
	 * 
	 * @return whether the command was set
	 */
	private boolean editCommand(Event event, int index) {
		// An existing command is the dialog's starting text; a new one starts empty.
		String command = index < event.getCommands().size() ? event.getCommands().get(index) : "";
		CommandParameterDialog dialog = new CommandParameterDialog(getSite().getShell(), command, false, false, getTreeObject(), event);
		if (dialog.open() != Window.OK)
			return false;
		try {
			// The model refuses a command it cannot accept by throwing. The error then names the
			// command, the object's access path and the event, and nothing is marked dirty.
			model.setEventCommand(event, index, dialog.getCommandText());
		} catch (IncorrectCluCommandException e) {
			MessageDialogs.showError(getSite().getShell(), Messages.common_lblError,
					String.format(Messages.tree_tooltipWrongCommandInEvent, dialog.getCommandText(), model.getObject().getAccessPath(), event.getName()));
			return false;
		}
		// Firing PROP_DIRTY makes the workbench ask isDirty again, which asks the model.
		firePropertyChange(PROP_DIRTY);
		return true;
	}

	private Control createMethodsPage() {
		Composite page = createPage(getContainer());
		// This page only lists methods and has no buttons. Parameters appear as "name : type", and
		// a method without a return type gets an empty type cell.
		createTable(page, model.getMethods(), e -> {
			MethodSignature method = (MethodSignature) e;
			List<String> parameters = new ArrayList<>();
			for (ScriptParameter parameter : method.getParameters())
				parameters.add(parameter.getName() + " : " + parameter.getType());
			return new String[] { method.getName(), String.join(", ", parameters), method.getReturnType() != null ? method.getReturnType().toString() : "" };
		}, Messages.window_interfaceobject_tab_control_hdrMethod, Messages.window_interfaceobject_events_hdrParameters, Messages.common_lblType);
		return page;
	}

	/**
	 * The application's variables (their values) above its IO groups (the IOs assigned).
	 */
	private Control createApplicationPage() {
		SashForm page = new SashForm(getContainer(), SWT.VERTICAL);
		Composite top = createPage(page);
		TableViewer variables = createTable(top, model.getVariables(), e -> {
			AppVariable variable = (AppVariable) e;
			// A variable's label is shown when it has one, else its name.
			return new String[] { variable.getLabel() != null ? variable.getLabel() : variable.getName(), String.valueOf(variable.getTypeInfo()), model.getVariableText(variable) };
		}, Messages.common_lblName, Messages.common_lblType, Messages.window_interfaceobject_tab_control_hdrValue);
		Runnable editVariable = () -> {
			AppVariable variable = (AppVariable) variables.getStructuredSelection().getFirstElement();
			if (variable == null)
				return;
			// No validator is given; setVariableText returns a message on refusal, which
			// showOrChanged shows.
			InputDialog dialog = new InputDialog(getSite().getShell(), variable.getName(), Messages.window_interfaceobject_tab_control_hdrValue, model.getVariableText(variable), null);
			if (dialog.open() == Window.OK)
				showOrChanged(model.setVariableText(variable, dialog.getValue()), variables);
		};
		variables.addDoubleClickListener(e -> editVariable.run());
		createButton(createButtonBar(top), Messages.menu_lblEdit, editVariable);

		Composite bottom = createPage(page);
		TableViewer groups = createTable(bottom, model.getIoGroups(), e -> {
			AppIoGroup group = (AppIoGroup) e;
			List<String> names = new ArrayList<>();
			for (AbstractInputOutput io : model.getAssignedIos(group))
				names.add(io.getName());
			return new String[] { group.getLabel() != null ? group.getLabel() : group.getName(), String.join(", ", names) };
		}, Messages.common_lblName, Messages.window_chooseinputoutput_lblTitle);
		Runnable editGroup = () -> {
			AppIoGroup group = (AppIoGroup) groups.getStructuredSelection().getFirstElement();
			if (group == null)
				return;
			// The choices are the CLU's IOs matching the group, and the IOs already assigned are
			// preselected.
			ListSelectionDialog dialog = ListSelectionDialog.of(ApplicationUtils.getMatchingIos(model.getClu(), group)).contentProvider(ArrayContentProvider.getInstance())
					.labelProvider(LabelProvider.createTextProvider(io -> ((AbstractInputOutput) io).getName())).title(group.getName())
					.message(Messages.window_chooseinputoutput_lblTitle).preselect(model.getAssignedIos(group).toArray()).create(getSite().getShell());
			if (dialog.open() == Window.OK) {
				List<AbstractInputOutput> ios = new ArrayList<>();
				// getResult gives plain Objects, which are cast back to IOs.
				for (Object io : dialog.getResult())
					ios.add((AbstractInputOutput) io);
				showOrChanged(model.setAssignedIos(group, ios), groups);
			}
		};
		groups.addDoubleClickListener(e -> editGroup.run());
		createButton(createButtonBar(bottom), Messages.menu_lblEdit, editGroup);
		return page;
	}

	/**
	 * The interface's app skin (none, the default one or one of the skin library), orientation and
	 * main menu with its image, a picture copied into the interface's images folder.
	 */
	private Control createInterfacePage() {
		DiagramContainer settings = model.getInterfaceSettings();
		Composite page = new Composite(getContainer(), SWT.NONE);
		page.setLayout(new GridLayout(3, false));
		new Label(page, SWT.NONE).setText(Messages.window_visualbuilder_tab_appearance_hdrSkin);
		// The insertion order fixes the combo order: no skin (""), the default skin, the library's
		// skins, then the current skin. The set drops duplicates. Example: library {a, b} with
		// current c gives ["", default, a, b, c]; with current a it gives ["", default, a, b].
		Set<String> names = new LinkedHashSet<>(List.of("", ImageLoader.DEFAULT_APP_SKIN));
		names.addAll(new SkinLibrary().getSkinNames());
		names.add(settings.getAppSkinName());
		List<String> skins = new ArrayList<>(names);
		Combo skin = new Combo(page, SWT.READ_ONLY);
		for (String name : skins)
			skin.add(name.isEmpty() ? Messages.common_lblNoAppSkin : name);
		// The combo items were added in the order of skins, so an index in skins is also the combo
		// index.
		skin.select(skins.indexOf(settings.getAppSkinName()));
		skin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(page, SWT.NONE).setText(Messages.window_visualbuilder_tab_appearance_hdrOrientation);
		Combo orientation = new Combo(page, SWT.READ_ONLY);
		orientation.setItems(Messages.common_lblVertical, Messages.common_lblHorizontal);
		// Index 0 is vertical and 1 horizontal; changed maps the selection back the same way.
		orientation.select(settings.getVerticalOrientation() ? 0 : 1);
		orientation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button menu = new Button(page, SWT.CHECK);
		menu.setText(Messages.window_visualbuilder_tab_appearance_hdrMainMenu);
		menu.setSelection(settings.isMenuExists());
		Label image = new Label(page, SWT.NONE);
		image.setText(settings.getMenuImageName());
		image.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(page, SWT.PUSH);
		browse.setText(Messages.window_globalsettings_btnLblBrowse);
		Runnable changed = () -> {
			// All four settings are written together whenever any one of them changes.
			model.setInterfaceSettings(skins.get(skin.getSelectionIndex()), orientation.getSelectionIndex() == 0, menu.getSelection(), image.getText());
			firePropertyChange(PROP_DIRTY);
		};
		skin.addListener(SWT.Selection, e -> changed.run());
		orientation.addListener(SWT.Selection, e -> changed.run());
		menu.addListener(SWT.Selection, e -> changed.run());
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.png;*.jpg;*.jpeg;*.gif;*.bmp" });
			String path = dialog.open();
			if (path == null)
				return;
			try {
				// The picked file is copied into the UI images folder of the interface named by
				// this tree object. The label takes the copy's file name, which changed then
				// stores as the menu image. A failed copy shows an error and leaves the settings
				// unchanged.
				image.setText(PathResolver.copyFileToDir(path, PathResolver.resolvePath(DirType.UI_IMAGES, getTreeObject().getName())).getName());
				changed.run();
			} catch (IOException ex) {
				MessageDialogs.showError(getSite().getShell(), Messages.common_lblError, ex.getMessage());
			}
		});
		return page;
	}

	// ---------------------------------------------------------------- widgets

	private static Composite createPage(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout());
		return page;
	}

	/**
	 * A table of the elements, one column per header; labels gives the texts of an element's row.
	 */
	private static TableViewer createTable(Composite parent, List<?> elements, Function<Object, String[]> labels, String... headers) {
		// Single selection makes getFirstElement the one selected row in every page's actions.
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String header : headers) {
			TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
			column.setText(header);
			column.setWidth(180);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new TableLabels(labels));
		// The input is the list the model returned, so refresh shows that list's current content.
		viewer.setInput(elements);
		return viewer;
	}

	private static Composite createButtonBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayout(new RowLayout(SWT.HORIZONTAL));
		return bar;
	}

	private static void createButton(Composite bar, String text, Runnable action) {
		Button button = new Button(bar, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
	}

	private void changed(TableViewer table) {
		// The table is refreshed first, then the workbench is told the dirty state may have
		// changed.
		table.refresh();
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Shows why a change was refused, or the change.
	 */
	private void showOrChanged(String error, TableViewer table) {
		if (error != null)
			MessageDialogs.showError(getSite().getShell(), Messages.common_lblError, error);
		else
			changed(table);
	}

	private static class TableLabels extends LabelProvider implements ITableLabelProvider {
		private final Function<Object, String[]> labels;

		TableLabels(Function<Object, String[]> labels) {
			this.labels = labels;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// The whole row is computed for each cell and the column's entry is taken; a null
			// entry is shown as empty.
			String text = labels.apply(element)[columnIndex];
			return text != null ? text : "";
		}
	}

	/**
	 * Name, type and default value of a new or an edited user feature of the CLU.
	 */
	private class DefinedFeatureDialog extends Dialog {
		private final DefinedFeature feature;
		private Text name;
		private Combo type;
		private Text value;

		DefinedFeatureDialog(Shell shell, DefinedFeature feature) {
			super(shell);
			this.feature = feature;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(Messages.window_interfaceobject_tab_userfeatures_tabName);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			new Label(area, SWT.NONE).setText(Messages.common_lblName);
			name = new Text(area, SWT.BORDER);
			new Label(area, SWT.NONE).setText(Messages.common_lblType);
			type = new Combo(area, SWT.READ_ONLY);
			for (ParamTypes paramType : ParamTypes.values())
				type.add(paramType.toString());
			new Label(area, SWT.NONE).setText(Messages.window_interfaceobject_tab_embeddedfeatures_hdrInitialValue);
			value = new Text(area, SWT.BORDER);
			name.setLayoutData(new GridData(200, SWT.DEFAULT));
			value.setLayoutData(new GridData(200, SWT.DEFAULT));
			// The combo items follow the order of ParamTypes.values(), so the ordinal is the item
			// index. A new feature, or one without a type, starts at NUMBER; okPressed maps the
			// index back through values().
			type.select((feature != null && feature.getType() != null ? feature.getType().getParamType() : ParamTypes.NUMBER).ordinal());
			if (feature != null) {
				name.setText(feature.getName());
				value.setText(feature.getDefaultValue() != null ? feature.getDefaultValue() : "");
			}
			return area;
		}

		@Override
		protected void okPressed() {
			// The name and value are trimmed, and a null feature makes the model add one. When the
			// model returns a message, the dialog stays open with the error shown.
			String error = model.setDefinedFeature(feature, name.getText().trim(), ParamTypes.values()[type.getSelectionIndex()], value.getText().trim());
			if (error != null)
				MessageDialogs.showError(getShell(), Messages.common_lblError, error);
			else
				super.okPressed();
		}
	}

	// ---------------------------------------------------------------- saving

	/**
	 * Writes the changes into the object, marks it changed (so its CLU is sent again) and the
	 * tree unsaved.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		model.save();
		// Marking the tree object changed makes its CLU be sent again.
		ScriptParameterTrees.markObject(getTreeObject(), true);
		TreeModel.getInstance().setTreeSaved(false);
		WorkbenchUtils.refreshViews();
		// The workbench then reads isDirty from the model again after the save.
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public boolean isDirty() {
		return model.isDirty();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		// With this false, Save As is not offered, so doSaveAs is never reached from the
		// workbench.
		return false;
	}
}
