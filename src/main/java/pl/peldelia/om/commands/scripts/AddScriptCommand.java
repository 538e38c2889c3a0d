/*
 * Imports a Lua file as a text-edited script. run checks for an open project, has the user pick
 * the file and a CLU, settles a name and creates the script object in the CLU's script container.
 * It then converts the content and, on success, marks the script, refreshes navigation and opens
 * it. A conversion failure removes the half-made script before the error dialog; any other failure
 * is logged and reported.
 */
package pl.peldelia.om.commands.scripts;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import pl.peldelia.Messages;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.general.OpenViewCommand;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.scripts.lua.conversion.LuaScriptConverter;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.ui.TreeSelectionUtils;

/**
 * Imports a Lua script file onto a CLU (the selected one, or one the user picks) as a script edited
 * as text, its CLU calls turned into OML, and opens it.
 */
public class AddScriptCommand extends ActionCommand {

	private static final Logger logger = Logger.getLogger(AddScriptCommand.class);

	private final IWorkbenchWindow window;

	public AddScriptCommand(IWorkbenchWindow window) {
		setEnabled(true);
		setId("pl.peldelia.om.addScript");
		setText(Messages.toolbar_lblAddScript);
		setToolTipText(Messages.toolbar_tooltipAddScript);
		setIconPath(IconImages.importScriptIcon);
		this.window = window;
	}

	@Override
	public void run() {
		IProject project = WorkbenchUtils.getProject(window.getShell());
		if (project == null)
			return;
		File file = WorkbenchUtils.chooseFile(window.getShell(), Messages.window_addscript_hdrChooseScript, "*.lua");
		if (file == null)
			return;
		CLU clu = chooseClu();
		if (clu == null)
			return;
		// A name is refused when it is not an identifier, when the CLU already has a script of
		// that name, or when any tree object carries it. null means the name is acceptable.
		final Function<String, String> problem = text -> !NameValidator.isIdentifier(text) ? Messages.common_lblDisallowedCharInName
				: clu.getScriptByName(text) != null || TreeModel.getInstance().getObjectByName(text) != null
						? Messages.message_scriptorfeatureexist_lblMessage : null;
		// the file's name serves when it is free; else the user gives one
		String name = FilenameUtils.getBaseName(file.getName()).trim();
		// The reason the file's name was refused becomes the dialog's prompt, with that name
		// pre-filled. For example, a file whose base name is already a script on the CLU is
		// offered again, with that message, for the user to change.
		if (problem.apply(name) != null)
			name = WorkbenchUtils.askForName(Messages.toolbar_lblAddScript, problem.apply(name), name, problem);
		if (name == null)
			return;
		try {
			String content = FileUtils.readFileToString(file, "UTF-8");
			// The CLU's tree object is found by name to reach its first script container, which is
			// the parent of the new script and the node refreshed afterwards.
			TreeObject scripts = ObjectManagerModel.getInstance().getCluObjectByName(clu.getName())
					.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
			TreeObject scriptObject = ObjectManagerModel.getInstance().createScript(name, clu, scripts);
			Script script = (Script) scriptObject.getSpecificObject();
			// With manual edit set, ProjectFiles.saveObjects later writes this script's content as
			// text rather than saving a diagram.
			script.setManualEdit(true);
			try {
				// converted with the script on the CLU, so that its calls of itself become OML too
				script.setContent(LuaScriptConverter.convert(clu, new StringBuilder(content)));
			} catch (RuntimeException e) {
				// The script already exists in the tree before conversion, so a runtime failure
				// would leave an empty script behind. It is removed here and the exception is
				// rethrown so the outer handler logs it and shows the dialog.
				TreeModel.getInstance().removeObject(scriptObject);
				throw e;
			}
			ScriptParameterTrees.markObject(scriptObject, true);
			WorkbenchUtils.setDirty(true);
			WorkbenchUtils.refreshNavigation(scripts, EnumSet.of(ObjectType.SCRIPT_CONTAINER));
			TreeSelectionUtils.select(scriptObject, true);
			OpenViewCommand.openView(scriptObject, project, window);
		} catch (Exception e) {
			logger.error("Error while importing the script " + file, e);
			MessageDialogs.showError(window.getShell(), Messages.message_errorreadfile_lblTitle, Messages.common_lblCreateFileErrorMsg);
		}
	}

	/**
	 * @return the CLU of the selection, else the only CLU, else the one the user picks (null when
	 *         cancelled)
	 */
	private CLU chooseClu() {
		// The selection wins. Otherwise, one CLU is taken without asking, zero CLUs give an error
		// and null (so run creates nothing), and several open a list dialog.
		TreeObject cluObject = WorkbenchUtils.getSelectedObject(ObjectType.CLU);
		if (cluObject != null)
			return (CLU) cluObject.getSpecificObject();
		List<CLU> clus = ObjectManagerModel.getInstance().getAllCluList(false);
		if (clus.size() == 1)
			return clus.get(0);
		if (clus.isEmpty()) {
			MessageDialogs.showError(window.getShell(), Messages.message_lackcluobjects_lblTitle, Messages.message_lackcluobjects_lblMessage);
			return null;
		}
		// The list shows each CLU by its name, and getFirstResult takes the first chosen element,
		// so exactly one CLU or null comes back.
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(window.getShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CLU) element).getName();
			}
		});
		dialog.setTitle(Messages.toolbar_lblAddScript);
		dialog.setMessage(Messages.window_selectcluforapp_hdrSelectCLU);
		dialog.setElements(clus.toArray());
		return dialog.open() == Window.OK ? (CLU) dialog.getFirstResult() : null;
	}
}
