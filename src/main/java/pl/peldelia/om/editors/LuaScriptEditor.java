package pl.peldelia.om.editors;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Text editor of a script edited by hand (its OML/Lua text). Saving writes the text into the
 * script's file and makes it the script's content; the CLU's configuration is then checked again,
 * which compiles the script.
 */
public class LuaScriptEditor extends EditorPart {

	public static final String ID = "pl.peldelia.om.editors.LuaScriptEditor";

	private static final Logger log = Logger.getLogger(LuaScriptEditor.class);

	private StyledText text;
	private boolean dirty;

	public LuaScriptEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof TreeObjectEditorInput) || !(((TreeObjectEditorInput) input).getTreeObject().getSpecificObject() instanceof Script)) {
			throw new PartInitException("Not a script: " + input.getName());
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		Script script = getScript();
		// The text of a script read from the project tree is still in its file.
		if (!script.isValid()) {
			try {
				ScriptFiles.load(getScriptObject());
			} catch (IOException e) {
				throw new PartInitException("Script file not read: " + input.getName(), e);
			}
		}
	}

	private TreeObject getScriptObject() {
		return ((TreeObjectEditorInput) getEditorInput()).getTreeObject();
	}

	private Script getScript() {
		return (Script) getScriptObject().getSpecificObject();
	}

	@Override
	public void createPartControl(Composite parent) {
		text = new StyledText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		text.setTabs(4);
		text.setText(getScript().getContent());
		text.addModifyListener(e -> setDirty(true));
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			ScriptFiles.saveText(getScriptObject(), text.getText());
		} catch (IOException e) {
			log.error("Error while saving script " + getScript().getName(), e);
			MessageDialogs.showError(getSite().getShell(), Messages.common_lblError, e.getMessage());
			return;
		}
		setDirty(false);
		ScriptParameterTrees.markObject(getScriptObject(), true);
		TreeModel.getInstance().setTreeSaved(false);
		WorkbenchUtils.refreshViews();
	}

	/**
	 * Shows the script's content again (after the model changed it), unless the text has unsaved
	 * changes.
	 */
	public void refreshContent() {
		if (text != null && !text.isDisposed() && !dirty) {
			text.setText(getScript().getContent());
			setDirty(false);
		}
	}

	private void setDirty(boolean dirty) {
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}
}
