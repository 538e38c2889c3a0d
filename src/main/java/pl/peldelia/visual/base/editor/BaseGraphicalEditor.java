/*
 * Base for graphical editors with a flyout palette, whose subclasses supply the diagram contents
 * and the modified flag. Construction creates the edit domain, and with it the command stack.
 * createGraphicalViewer builds a custom viewer and then configures, hooks and initializes it;
 * initialization sets the contents, a template drop listener and the selection provider. Each
 * non-transient command stack change fires a dirty notification and marks the input object and the
 * tree model unsaved. Focus and self-selection hand the global delete action to this editor.
 */
package pl.peldelia.visual.base.editor;

import java.util.EventObject;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

import pl.peldelia.om.commands.edition.EditionDeleteAction;
import pl.peldelia.om.editors.CommandExecutor;
import pl.peldelia.om.editors.inputs.ObjectEditorInput;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.commands.TransientCommand;
import pl.peldelia.vb.viewers.VisualGraphicalViewer;
import pl.peldelia.visual.base.dnd.TemplateDropTargetListener;

public abstract class BaseGraphicalEditor extends GraphicalEditorWithFlyoutPalette implements CommandExecutor {

	public BaseGraphicalEditor() {
		// The edit domain must exist before the viewer is created, since viewer setup and
		// executeCommand use its command stack.
		setEditDomain(new DefaultEditDomain(this));
	}

	@Override
	public void commandStackChanged(EventObject event) {
		if (event.getSource() instanceof CommandStack) {
			Command topUndo = ((CommandStack) event.getSource()).getUndoCommand();
			// A transient command on top of the undo stack only updates the stack actions; the
			// editor is not marked dirty and the tree stays saved.
			if (topUndo instanceof TransientCommand && ((TransientCommand) topUndo).isTransient()) {
				super.commandStackChanged(event);
				return;
			}
		}
		firePropertyChange(PROP_DIRTY);
		// Only object inputs are tracked: the input object is marked in the script parameter trees
		// and the whole tree model is flagged as unsaved.
		if (getEditorInput() instanceof ObjectEditorInput) {
			ScriptParameterTrees.markObject(((ObjectEditorInput)getEditorInput()).getInputObject(), true);
			TreeModel.getInstance().setTreeSaved(false);
		}
		super.commandStackChanged(event);
	}

	/**
	 * Instantiates a {@link PaletteViewerProvider} to assist in the creation of
	 * palette viewers. Subclasses can override this method to provide a custom
	 * palette viewer provider.
	 * 
	 * @return the palette viewer provider to be used by this editor
	 */
	protected PaletteViewerProvider createPaletteViewerProvider() {
		return new PalettePovider(this, getEditDomain());
	}

	@Override
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// Contents come from the subclass; the root edit part set in configureGraphicalViewer must
		// already be in place here.
		viewer.setContents(getContents());
		viewer.addDropTargetListener(createDropTargetListener());
		getSite().setSelectionProvider(getGraphicalViewer());
	}

	protected abstract Object getContents();

	@Override
	public void executeCommand(Command command) {
		getCommandStack().execute(command);
	}

	@Override
	protected void createGraphicalViewer(Composite parent) {
		// Same create, configure, hook, initialize order as the base editor, but with a
		// VisualGraphicalViewer in place of the default viewer.
		GraphicalViewer viewer = new VisualGraphicalViewer();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	/**
	 * Creates the drop target listener for the graphical viewer.
	 * 
	 * @return a transfer drop target listener
	 */
	private TransferDropTargetListener createDropTargetListener() {
		return new TemplateDropTargetListener(getGraphicalViewer());
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// A freshly set input starts unmodified; the subclass decides what that means.
		setModified(false);
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setRootEditPart(new FreeformGraphicalRootEditPart());
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
		IAction action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
		// Binds the Delete key (SWT.DEL, character 127, no modifiers) to whatever delete action
		// the editor's registry holds.
		viewer.getKeyHandler().put(KeyStroke.getPressed(SWT.DEL, 127, 0), action);
	}

	@Override
	public void setFocus() {
		super.setFocus();
		takeDeleteAction();
	}

	/**
	 * Edit &gt; Delete deletes in this editor while it is active; NavigationView takes it back
	 * whenever it updates its actions (also on this editor's selection changes).
	 */
	private void takeDeleteAction() {
		IAction delete = WorkbenchUtils.findAction(EditionDeleteAction.ID);
		if (delete instanceof EditionDeleteAction)
			((EditionDeleteAction) delete).setActiveEditor(this);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Runs on every workbench selection change, but the delete action is taken only when the
		// selection comes from this editor.
		WorkbenchUtils.onSelectionChanged();
		if (part == this)
			takeDeleteAction();
		super.selectionChanged(part, selection);
	}

	/**
	 * Called with false after each new input so the subclass can reset its dirty state.
	 */
	public abstract void setModified(boolean modified);

}
