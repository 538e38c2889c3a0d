package pl.peldelia.om.dialogs;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;

import pl.peldelia.Messages;
import pl.peldelia.om.editors.CommandExecutor;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.model.Component;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Event commands of one component of a page: its events with their OML commands. A double-click on
 * an event edits its command in the CommandParameterDialog; the change runs as a command of the
 * active editor, so it marks the page changed and can be undone.
 */
public class ComponentPropertiesDialog extends Dialog {

	private final TreeObject treeObject;
	private final VisualBaseComponent component;
	private Table table;

	/**
	 * @param treeObject
	 *            the page the component is on
	 */
	public ComponentPropertiesDialog(Shell parentShell, TreeObject treeObject, VisualBaseComponent component) {
		super(parentShell);
		this.treeObject = treeObject;
		this.component = component;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(component instanceof Component ? Messages.common_lblComponent + " " + ((Component) component).getId() : Messages.common_lblComponent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		table = new Table(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 520;
		data.heightHint = 200;
		table.setLayoutData(data);
		new TableColumn(table, SWT.NONE).setText(Messages.common_lblEventName);
		new TableColumn(table, SWT.NONE).setText(Messages.common_lblCommand);
		if (component instanceof Component) {
			for (String event : ((Component) component).getAvailableEvents()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(event);
				fill(item);
			}
		}
		table.getColumn(0).pack();
		table.getColumn(1).setWidth(360);
		table.addListener(SWT.DefaultSelection, e -> editCommand((TableItem) e.item));
		return area;
	}

	private void fill(TableItem item) {
		Object command = component.getPropertyValue(item.getData());
		item.setText(new String[] { (String) item.getData(), command instanceof OMLCommand ? ((OMLCommand) command).getOryginal() : "" });
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		close();
	}

	private void editCommand(TableItem item) {
		// the source is a value the widget reads: the dialog's read-only form, a feature without a value
		CommandParameterDialog dialog = new CommandParameterDialog(getShell(), item.getText(1), ContainerComponent.SOURCE_PROP.equals(item.getData()), false, treeObject);
		if (dialog.open() != Window.OK || dialog.getCommandText().equals(item.getText(1))) {
			return;
		}
		Command command = new EventCommand((String) item.getData(), new OMLCommand(dialog.getCommandText()));
		IEditorPart editor = WorkbenchUtils.getActiveEditor();
		if (editor instanceof CommandExecutor) {
			((CommandExecutor) editor).executeCommand(command);
		} else {
			command.execute();
		}
		fill(item);
	}

	/**
	 * Sets the command of one event; undo sets the old one again.
	 */
	private class EventCommand extends Command {

		private final String event;
		private final Object oldCommand;
		private final OMLCommand newCommand;

		EventCommand(String event, OMLCommand newCommand) {
			this.event = event;
			this.oldCommand = component.getPropertyValue(event);
			this.newCommand = newCommand;
			setLabel("event command");
		}

		@Override
		public void execute() {
			component.setPropertyValue(event, newCommand);
		}

		@Override
		public void undo() {
			component.setPropertyValue(event, oldCommand);
		}
	}
}
