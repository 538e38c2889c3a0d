/*
 * Reads the module declarations back from the selected CLU inside a background job, then hands
 * them to the UI thread. There, only the modules the CLU lacks, or holds without inputs/outputs,
 * are rebuilt. Each rebuilt module gets the inputs/outputs the interface library defines, and each
 * new input/output gets a free name. The new inputs/outputs are registered in the object manager.
 * The CLU is marked changed, the project dirty and the navigation refreshed, and a summary with
 * the counts is shown.
 */
package pl.peldelia.om.commands.clu.transferconfig;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

import pl.peldelia.Messages;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfModuleObject;
import pl.peldelia.om.cluInterface.ModuleDescriptor;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.clu.CluCommandNames;
import pl.peldelia.om.configurations.ObjectsDeclatarionExtractor;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.iomodules.UnknownInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Grabs the modules of the selected CLU from the CLU itself (its configuration read back) and puts
 * the modules the project does not have yet (or has without inputs/outputs), with their inputs and
 * outputs, onto the CLU.
 */
public class GrabCLUInputsOutputsAction extends ActionCommand {

	/** Name prefix of the inputs/outputs of modules the interface library does not know. */
	private static final String UNKNOWN_PREFIX = "???";

	private static final Logger logger = Logger.getLogger(GrabCLUInputsOutputsAction.class);

	private final IWorkbenchWindow window;

	public GrabCLUInputsOutputsAction(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.assignIO");
		setText(Messages.window_ioassign_lblTitle);
		setToolTipText(Messages.window_ioassign_lblTitle);
		setIconPath(IconImages.plugDisconnectIcon);
		this.window = window;
	}

	@Override
	public void run() {
		if (WorkbenchUtils.getProject(window.getShell()) == null)
			return;
		// The selection must be a CLU node; otherwise an error is shown and no job is scheduled.
		final TreeObject cluObject = WorkbenchUtils.getSelectedObject(ObjectType.CLU);
		if (cluObject == null) {
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, Messages.message_errornoselectedobject_lblMessage);
			return;
		}
		final CLU clu = (CLU) cluObject.getSpecificObject();
		Job job = new Job(Messages.window_ioassign_lblTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ObjectsDeclatarionExtractor extractor = new ObjectsDeclatarionExtractor();
				// Reading from the CLU happens inside the job. The result goes to addModules
				// through asyncExec because that method shows dialogs and changes the tree.
				extractor.loadFromClu(clu);
				final List<InputOutputDefinition> modules = extractor.getInputOutputDefinitionList();
				Display.getDefault().asyncExec(() -> addModules(cluObject, modules));
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	private void addModules(TreeObject cluObject, List<InputOutputDefinition> cluModules) {
		CLU clu = (CLU) cluObject.getSpecificObject();
		// An empty list means no configuration was read; the CLU is left untouched.
		if (cluModules.isEmpty()) {
			MessageDialogs.showError(window.getShell(), Messages.message_getcluconfiguration_lblTitle,
					Messages.message_getcluconfiguration_lblNotFoundConfigFile);
			return;
		}
		List<InputOutputDefinition> newModules = new LinkedList<InputOutputDefinition>();
		for (InputOutputDefinition module : cluModules) {
			// A module is kept when the CLU lacks its id or has no inputs/outputs for it. For
			// example, with modules 1, 2 and 3 read, module 1 present with inputs/outputs, 2
			// present without and 3 absent, modules 2 and 3 are kept.
			if (clu.getModuleById(module.getModuleID()) == null || clu.getModuleIoList(module.getModuleID()).isEmpty())
				newModules.add(module);
		}
		try {
			// On an exception the method returns before anything is registered in the tree or the
			// project is marked dirty.
			addModulesAndInputsOutputsListToClu(clu, newModules);
		} catch (Exception e) {
			logger.error("Error while adding the modules of " + clu.getName(), e);
			MessageDialogs.showError(window.getShell(), Messages.common_lblError, e.getMessage());
			return;
		}
		List<AbstractInputOutput> ios = new LinkedList<AbstractInputOutput>();
		// The inputs/outputs are collected after the add, so the list holds the ones just created
		// for the new modules.
		for (InputOutputDefinition module : newModules)
			ios.addAll(clu.getModuleIoList(module.getModuleID()));
		ObjectManagerModel.getInstance().addIOsToCLU(ios, cluObject);
		ScriptParameterTrees.markObject(cluObject, true);
		WorkbenchUtils.setDirty(true);
		WorkbenchUtils.refreshNavigation(cluObject, EnumSet.of(ObjectType.CLU));
		// The summary is filled with the number of modules, the number of inputs/outputs and the
		// CLU name.
		MessageDialogs.showInformation(window.getShell(), Messages.message_assignio_lblTitle,
				String.format(Messages.message_assignio_lblMessage, newModules.size(), ios.size(), clu.getName()));
	}

	/**
	 * Puts the modules onto the CLU with the inputs and outputs the interface library defines for
	 * them (as many of each object as the module has), replacing any the CLU already holds for
	 * those module ids. The new inputs/outputs get fresh names; a module the library does not know
	 * gets one unknown input/output.
	 */
	public static void addModulesAndInputsOutputsListToClu(CLU clu, List<InputOutputDefinition> modules) {
		CLUIOMInterface library = CLUIOMInterface.getInstance();
		for (InputOutputDefinition module : modules) {
			// Removing the module first replaces one that was present without inputs/outputs
			// instead of adding it twice.
			clu.removeModuleWithIOs(module.getModuleID());
			// The module interface is rebuilt from the library by module class, firmware type and
			// version.
			module.setModuleInterface(library.buildDefinition(module.getModuleClass(), module.getModuleTypeFirmware(),
					module.getModuleVersion()).getModuleInterface());
			clu.addInputOutputDefinition(module);
			ModuleDescriptor descriptor = library.findFirmwareFor(module);
			// Without a firmware descriptor the module gets exactly one input/output, built with
			// object type "-1" and number 0.
			if (descriptor == null) {
				addInputOutput(clu, module, null, 0);
				continue;
			}
			for (IfModuleObject object : descriptor.getModuleObjects()) {
				// Each object yields as many inputs/outputs as its count; a count of 4 gives
				// numbers 0 to 3.
				for (int i = 0; i < object.getObjectCount(); i++) {
					addInputOutput(clu, module, object, i);
				}
			}
		}
	}

	private static void addInputOutput(CLU clu, InputOutputDefinition module, IfModuleObject object, int number) {
		AbstractInputOutput io = AbstractInputOutput.createEmptyIO(module.getModuleClass(), module.getModuleTypeFirmware(),
				module.getModuleVersion(), object != null ? object.getObjectType() : "-1", number);
		io.setModule(module);
		io.setClu(clu);
		if (object != null) {
			for (IfFeature feature : object.getFeatures())
				io.addEmbeddedFeature(feature.toEmbeddedFeature());
		}
		// "TYPE_n" on the CLU, "TYPEn" in the project, n not used by another object
		String prefix = io instanceof UnknownInputOutput ? UNKNOWN_PREFIX : io.getType();
		String n;
		// Candidates are drawn until the CLU-side name, the project name and the tree all find no
		// object. For example, type T with n "5" needs "T_5" free on the CLU and "T5" free in the
		// CLU and the whole tree.
		do {
			n = CluCommandNames.getCommandName();
		} while (clu.getIoByNameOnClu(prefix + "_" + n) != null || clu.getIoByName(prefix + n) != null
				|| TreeModel.getInstance().getObjectByName(prefix + n) != null);
		io.setNameOnCLU(prefix + "_" + n);
		io.setName(prefix + n);
		// The input/output is added only after it has its final names.
		clu.addInputOutput(io);
	}
}
