/*
 * Edit part of a script node. It picks the figure by the model's kind, shows the node's text on
 * every node but the start, and redraws on text changes. When a condition gains an outgoing
 * connection, markElseBranch may make that connection its false output before the event goes on to
 * the base class. Opening any node but the start shows the CommandParameterDialog for that node
 * and the tree object of the editor input. A changed text is applied as an undoable TextCommand.
 */
package pl.peldelia.scriptbuilder.editparts;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.window.Window;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.CommandParameterDialog;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.scriptbuilder.figures.ScriptNodeFigure;
import pl.peldelia.scriptbuilder.figures.ScriptNodeFigure.Kind;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.visual.base.editor.BaseGraphicalEditor;
import pl.peldelia.visual.base.editor.parts.ComponentNodeEditPart;
import pl.peldelia.visual.base.model.Connection;

/**
 * Edit part of a step of a script: the start, an action (one command) or a condition with its true
 * and false outputs. Opening it (double-click, or placing a new one) edits its command or condition
 * in the CommandParameterDialog.
 */
public class ScriptComponentEditPart extends ComponentNodeEditPart {

	@Override
	protected IFigure createFigureContent() {
		// The start is tested before the condition, and any other script component gets the action
		// figure.
		if (getModel() instanceof ScriptStart) {
			ScriptNodeFigure figure = new ScriptNodeFigure(Kind.START, null);
			figure.setText(Messages.window_scripteditor_lblShapeStart);
			return figure;
		} else if (getModel() instanceof ScriptCondition) {
			return new ScriptNodeFigure(Kind.CONDITION, IconImages.getImage("icons/vb/decision16.png"));
		}
		return new ScriptNodeFigure(Kind.ACTION, IconImages.getImage("icons/vb/action16.png"));
	}

	private ScriptComponent getScriptComponent() {
		return (ScriptComponent) getModel();
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		// The start keeps the fixed label set in createFigureContent.
		if (!(getModel() instanceof ScriptStart)) {
			((ScriptNodeFigure) getFigure()).setText(getScriptComponent().getText());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (ScriptComponent.TEXT_PROP.equals(event.getPropertyName())) {
			refreshVisuals();
			// A text change needs no further handling by the base class.
			return;
		}
		if (ScriptComponent.SOURCE_CONNECTIONS_PROP.equals(event.getPropertyName()) && getModel() instanceof ScriptCondition) {
			markElseBranch((Connection) event.getNewValue());
		}
		super.propertyChange(event);
	}

	/**
	 * A new output of a condition that already has a true output becomes its false output.
	 */
	private void markElseBranch(Connection added) {
		// Skips a null value, a connection whose branch is already set, and one that is not among
		// this node's outputs.
		if (added == null || added.getLogicValue() != null || !getScriptComponent().getSourceConnections().contains(added)) {
			return;
		}
		for (Connection connection : getScriptComponent().getSourceConnections()) {
			// Any other output that is true or unset counts as a true output. For example, with
			// one unmarked output, a second one becomes false. If the only other output is already
			// false, the new one stays unset, and the connection label shows it as true.
			if (connection != added && !Boolean.FALSE.equals(connection.getLogicValue())) {
				added.setLogicValue(false);
				return;
			}
		}
	}

	@Override
	protected void openDialog() {
		// The start has nothing to edit.
		if (getModel() instanceof ScriptStart) {
			return;
		}
		BaseGraphicalEditor editor = getBaseEditor();
		ScriptComponent component = getScriptComponent();
		CommandParameterDialog dialog = new CommandParameterDialog(getViewer().getControl().getShell(), component,
				((TreeObjectEditorInput) editor.getEditorInput()).getTreeObject());
		if (dialog.open() == Window.OK && !dialog.getCommandText().equals(component.getText())) {
			// Runs through the editor, so the change lands on its command stack and can be undone.
			editor.executeCommand(new TextCommand(component::setText, component.getText(), dialog.getCommandText()));
		}
	}
}
