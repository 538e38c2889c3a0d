/*
 * Toolbar action whose run method checks for a project and a selected CLU. It then collects the
 * interface library templates that the CLU's type has for the PeripheryObjects values, and lets
 * the user pick one in a list dialog and name it. For a thermostat it also asks for a source
 * module and a control module from the model. It then adds the periphery through
 * ObjectManagerModel, marks the CLU node, sets the workbench dirty, refreshes the CLU and selects
 * the new periphery. Any exception in these steps is logged and shown with the unsupported-CLU
 * message.
 */
package pl.peldelia.om.commands.clu;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import pl.peldelia.Messages;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfCluType;
import pl.peldelia.om.cluInterface.ModuleInterface;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.PeripheryObjects;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;

/**
 * Adds to the selected CLU a periphery made from one of the templates the interface library offers
 * for its CLU type; a thermostat also gets its temperature source and the output it controls.
 */
public class AddPeripheryAction extends ActionCommand {

	private static final Logger logger = Logger.getLogger(AddPeripheryAction.class);

	/**
	 * Gives the shell on which the list dialogs and error messages of this action open.
	 */
	private final IWorkbenchWindow window;

	public AddPeripheryAction(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.addPeriphery");
		setText(Messages.toolbar_lblAddPeriphery);
		setToolTipText(Messages.toolbar_tooltipAddPeriphery);
		setIconPath(IconImages.hardwarePeripheryIcon);
		this.window = window;
	}

	@Override
	public void run() {
		// Stops quietly when getProject yields no project.
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		// Only a selected CLU node counts; without one the user gets an error and nothing is
		// added.
		TreeObject cluObject = WorkbenchUtils.getSelectedObject(ObjectType.CLU);
		if (cluObject == null) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errornoselectedobject_lblMessage);
			return;
		}
		// The cast holds because the selection was looked up by ObjectType.CLU just above.
		CLU clu = (CLU) cluObject.getSpecificObject();
		try {
			// Everything up to the selection of the new node shares one try, so a failure at any
			// step skips all the later steps, including marking, the dirty flag and the refresh.
			IfCluType cluType = CLUIOMInterface.getInstance().getClu(clu);
			List<ModuleInterface> templates = new ArrayList<ModuleInterface>();
			// Each enum value is looked up by its numeric value as a string. Types the CLU has no
			// template for come back null and are left out, so the list follows the enum order.
			for (PeripheryObjects type : PeripheryObjects.values()) {
				ModuleInterface template = cluType.getModuleInterface(String.valueOf(type.getValue()));
				if (template != null)
					templates.add(template);
			}
			// choose returns null when the dialog is cancelled, which ends the action.
			ModuleInterface template = (ModuleInterface) choose(templates.toArray(), Messages.window_addobject_hdrSelectObject);
			if (template == null)
				return;
			String name = askName(template.getName());
			if (name == null)
				return;
			TreeObject periphery;
			// The thermostat case is chosen by the template's name, not by its type id.
			if (PeripheryObjects.getTypeByName(template.getName()) == PeripheryObjects.THERMOSTAT) {
				// Sources depend on the CLU, but controls do not. If either list is empty, the
				// thermostat can't be wired, so the user is told and nothing is added.
				List<AbstractInputOutput> sources = ObjectManagerModel.getInstance().getAllSourceModulesForThermostat(clu);
				List<AbstractInputOutput> controls = ObjectManagerModel.getInstance().getAllControlModulesForThermostat();
				if (sources.isEmpty() || controls.isEmpty()) {
					MessageDialogs.showError(window.getShell(), Messages.message_lackcluobjects_lblTitle, Messages.message_lackcluobjects_lblMessage);
					return;
				}
				// Cancelling either dialog ends the action before anything is added.
				AbstractInputOutput source = (AbstractInputOutput) choose(sources.toArray(), Messages.window_periphery_LblTermostatSource);
				if (source == null)
					return;
				AbstractInputOutput control = (AbstractInputOutput) choose(controls.toArray(), Messages.window_periphery_lblOutputCControlsHeat);
				if (control == null)
					return;
				// The thermostat gets the access paths of the chosen modules, the same strings the
				// dialogs showed.
				periphery = ObjectManagerModel.getInstance().addThermostatToCLUObject(template.getName(), name, cluObject,
						source.getAccessPath(), control.getAccessPath());
			} else {
				periphery = ObjectManagerModel.getInstance().addPeripheryToCLUObject(template.getName(), name, cluObject);
			}
			ScriptParameterTrees.markObject(cluObject, true);
			WorkbenchUtils.setDirty(true);
			WorkbenchUtils.refreshNavigation(cluObject, EnumSet.of(ObjectType.CLU));
			TreeSelectionUtils.select(periphery, true);
		} catch (Exception e) {
			logger.error("Error while adding a periphery to " + clu.getName(), e);
			MessageDialogs.showError(window.getShell(), Messages.message_notsupportedclu_lblTitle, Messages.message_notsupportedclu_lblMessage);
		}
	}

	/**
	 * Opens a single-choice list and returns the first selected element, or null unless the dialog
	 * ends with OK. A template is labelled by its name and any other element by its access path,
	 * so elements must be ModuleInterface or AbstractInputOutput, or the label cast fails.
	 */
	private Object choose(Object[] elements, String message) {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(window.getShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ModuleInterface ? ((ModuleInterface) element).getName()
						: ((AbstractInputOutput) element).getAccessPath();
			}
		});
		dialog.setTitle(Messages.toolbar_lblAddPeriphery);
		dialog.setMessage(message);
		dialog.setElements(elements);
		return dialog.open() == Window.OK ? dialog.getFirstResult() : null;
	}

	/**
	 * @return a name free in the project, asked until one is given; null when cancelled
	 */
	private String askName(String typeName) {
		// Example: with Thermostat1 and Thermostat2 taken, i stops at 3 and Thermostat3 is
		// proposed. Counting starts at 1, so the bare type name is never proposed.
		int i = 1;
		while (TreeModel.getInstance().getObjectByName(typeName + i) != null)
			i++;
		// The validator returns an error text, or null to accept. Empty names, names that are not
		// identifiers and names already used anywhere in the tree are refused, checked in that
		// order.
		return WorkbenchUtils.askForName(Messages.toolbar_lblAddPeriphery, Messages.common_lblNameOfObject, typeName + i,
				text -> text.isEmpty() ? Messages.common_lblNameNotEntered
						: !NameValidator.isIdentifier(text) ? Messages.common_lblDisallowedCharInName
						: TreeModel.getInstance().getObjectByName(text) != null ? Messages.common_lblErrorExistingNameObject
						: null);
	}
}
