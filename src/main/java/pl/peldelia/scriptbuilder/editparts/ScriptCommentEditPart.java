/*
 * Edit part of a comment node. It draws a comment figure with the comment's text and redraws when
 * the text property changes. On open it lets the text be edited in an input dialog, and applies a
 * changed text through a TextCommand run by the base editor so it can be undone.
 */
package pl.peldelia.scriptbuilder.editparts;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

import pl.peldelia.Messages;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.scriptbuilder.figures.ScriptNodeFigure;
import pl.peldelia.scriptbuilder.figures.ScriptNodeFigure.Kind;
import pl.peldelia.scriptbuilder.model.ScriptComment;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.visual.base.editor.parts.ComponentEditPart;

/**
 * Edit part of a comment on the script canvas (a navigation component: no connections). Opening it
 * edits its text.
 */
public class ScriptCommentEditPart extends ComponentEditPart {

	@Override
	protected IFigure createFigureContent() {
		return new ScriptNodeFigure(Kind.COMMENT, IconImages.getImage("icons/vb/comment16.png"));
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		((ScriptNodeFigure) getFigure()).setText(((ScriptComment) getModel()).getText());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// A text change only needs a redraw, and every other event goes to the base class.
		if (ScriptComponent.TEXT_PROP.equals(event.getPropertyName())) {
			refreshVisuals();
		} else {
			super.propertyChange(event);
		}
	}

	@Override
	protected void openDialog() {
		ScriptComment comment = (ScriptComment) getModel();
		// No message and no validator are given, so any text, including an empty one, can be
		// confirmed.
		InputDialog dialog = new InputDialog(getViewer().getControl().getShell(), Messages.window_scriptpalette_lblScriptComment, null,
				comment.getText(), null);
		// Cancelling, or confirming the same text, runs no command and so adds no undo step that
		// changes nothing.
		if (dialog.open() == Window.OK && !dialog.getValue().equals(comment.getText())) {
			getBaseEditor().executeCommand(new TextCommand(comment::setText, comment.getText(), dialog.getValue()));
		}
	}
}
