package pl.peldelia.scriptbuilder.editors;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.ui.IEditorInput;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.ScriptFiles;
import pl.peldelia.om.editors.inputs.ObjectEditorInput;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.scriptbuilder.editparts.ScriptEditPartFactory;
import pl.peldelia.scriptbuilder.model.ScriptComment;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.visual.base.dnd.CreationToolEntry;
import pl.peldelia.visual.base.editor.BaseGraphicalEditor;
import pl.peldelia.visual.base.editor.EditorProvider;
import pl.peldelia.visual.base.model.Connection;

/**
 * Editor of a visual script: its diagram of a start, conditions with true and false outputs,
 * actions and comments, drawn from the palette and connected. Saving writes the diagram and the
 * script that DiagramBuilder builds from it into the script's files.
 */
public class VisualScriptEditor extends BaseGraphicalEditor implements EditorProvider {

	public static final String ID = "pl.peldelia.scriptbuilder.editors.VisualScriptEditor";

	private static final Logger log = Logger.getLogger(VisualScriptEditor.class);

	private PaletteRoot paletteRoot;
	private boolean modified;

	public VisualScriptEditor() {
		super();
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
		// The diagram of a script read from the project tree is still in its file.
		if (getScript().getDiagram() == null) {
			try {
				ScriptFiles.load(getScriptObject());
			} catch (IOException e) {
				log.error("Script diagram not read: " + input.getName(), e);
				throw new IllegalStateException("Script diagram not read: " + input.getName(), e);
			}
		}
	}

	private TreeObject getScriptObject() {
		return ((ObjectEditorInput) getEditorInput()).getInputObject();
	}

	private Script getScript() {
		return (Script) getScriptObject().getSpecificObject();
	}

	@Override
	protected Object getContents() {
		return getScript().getDiagram();
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		getGraphicalViewer().setEditPartFactory(new ScriptEditPartFactory());
	}

	@Override
	protected PaletteRoot getPaletteRoot() {
		if (paletteRoot == null) {
			paletteRoot = createPalette();
		}
		return paletteRoot;
	}

	private static PaletteRoot createPalette() {
		PaletteRoot root = new PaletteRoot();
		PaletteGroup tools = new PaletteGroup(Messages.window_scriptpalette_lblName);
		ToolEntry selection = new SelectionToolEntry(null, Messages.window_scriptpalette_tooltipCursorSelection);
		tools.add(selection);
		tools.add(new MarqueeToolEntry(null, Messages.window_scriptpalette_tooltipRectangularSelection));
		tools.add(new ConnectionCreationToolEntry(Messages.window_scriptpalette_tooltipLink, Messages.window_scriptpalette_tooltipLink, new ConnectionFactory(),
				IconImages.getPluginImageDescriptor("icons/vb/connection_s16.gif"),
				IconImages.getPluginImageDescriptor("icons/vb/connection_s24.gif")));
		root.add(tools);
		root.setDefaultEntry(selection);

		PaletteDrawer components = new PaletteDrawer(Messages.window_scriptpalette_lblComponents,
				IconImages.getPluginImageDescriptor("icons/vb/components16.png"));
		components.add(entry(Messages.window_scriptpalette_lblCondition, ScriptCondition.class, "decision", true));
		components.add(entry(Messages.window_scriptpalette_lblAction, ScriptComponent.class, "action", true));
		// A comment is placed by clicking only: dropping one next to the start alone fails in the
		// drop listener's auto-connection.
		components.add(entry(Messages.window_scriptpalette_lblScriptComment, ScriptComment.class, "comment", false));
		root.add(components);
		return root;
	}

	private static CreationToolEntry entry(String label, Class<?> type, String icon, boolean draggable) {
		CreationFactory factory = new SimpleFactory(type);
		return new CreationToolEntry(label, label, draggable ? factory : null, factory,
				IconImages.getPluginImageDescriptor("icons/vb/" + icon + "16.png"),
				IconImages.getPluginImageDescriptor("icons/vb/" + icon + "24.png"));
	}

	/**
	 * Connections are made by ConnectionCreateCommand; the request carries only the line style.
	 */
	private static class ConnectionFactory implements CreationFactory {

		@Override
		public Object getNewObject() {
			return null;
		}

		@Override
		public Object getObjectType() {
			return Connection.SOLID_CONNECTION;
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			ScriptFiles.saveDiagram(getScriptObject());
		} catch (IOException e) {
			log.error("Error while saving script " + getScript().getName(), e);
			MessageDialogs.showError(getSite().getShell(), Messages.common_lblError, e.getMessage());
			return;
		}
		// Marking the save location also checks the CLU again (commandStackChanged).
		getCommandStack().markSaveLocation();
		setModified(false);
		WorkbenchUtils.refreshViews();
	}

	@Override
	public void dispose() {
		// Closed unsaved: the script goes back to its saved diagram, which Save project writes (a
		// script removed for good, no longer under its CLU, is not read again).
		if (isDirty() && getScriptObject().getParentWithObjectType(ObjectType.CLU) != null) {
			try {
				ScriptFiles.load(getScriptObject());
			} catch (IOException e) {
				log.error("Script diagram not read: " + getPartName(), e);
			}
		}
		super.dispose();
	}

	@Override
	public boolean isDirty() {
		return modified || super.isDirty();
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public BaseGraphicalEditor getEditor() {
		return this;
	}
}
