/*
 * Contents edit part of the script editor: a freeform layer whose children are the diagram's
 * children. The children are refreshed when the diagram reports a child added or removed. Its
 * layout policy turns palette creation into a CreateCommand and a move or resize into a
 * BoundsCommand, both of which can be undone. A created node takes the drawn rectangle when it has
 * a positive size; otherwise it gets a default size chosen by its kind.
 */
package pl.peldelia.scriptbuilder.editparts.diagram;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptNavigationComponent;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Contents edit part of the visual script editor; its model is the VisualScriptDiagram. Nodes are
 * placed freely: created from the palette, moved and resized through undoable commands.
 */
public class ScriptDiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	@Override
	public void activate() {
		// The guard keeps the diagram listener registered only once.
		if (!isActive()) {
			super.activate();
			getDiagram().addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getDiagram().removePropertyChangeListener(this);
		}
	}

	private VisualScriptDiagram getDiagram() {
		return (VisualScriptDiagram) getModel();
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		// Keeps a 3-pixel margin inside the layer.
		layer.setBorder(new MarginBorder(3));
		layer.setLayoutManager(new FreeformLayout());
		return layer;
	}

	@Override
	protected void createEditPolicies() {
		// RootComponentEditPolicy keeps the diagram itself from being deleted.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new ScriptLayoutEditPolicy());
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected List getModelChildren() {
		return getDiagram().getChildren();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		// Only additions and removals change the list of children, so other properties are ignored
		// here.
		if (VisualPageDiagram.CHILD_ADDED_PROP.equals(property) || VisualPageDiagram.CHILD_REMOVED_PROP.equals(property)) {
			refreshChildren();
		}
	}

	/**
	 * Creates the palette's nodes at the place clicked or dropped on, moves and resizes nodes.
	 */
	private class ScriptLayoutEditPolicy extends XYLayoutEditPolicy {

		@Override
		protected Command getCreateCommand(CreateRequest request) {
			Object created = request.getNewObject();
			// Only a VisualBaseComponent can be placed. Anything else yields no command, so the
			// creation is refused.
			if (created instanceof VisualBaseComponent) {
				// This XY policy gives a Rectangle as the constraint. CreateCommand reads its
				// location, and its size only when both sides are positive.
				return new CreateCommand(getDiagram(), (VisualBaseComponent) created, (Rectangle) getConstraintFor(request));
			}
			return null;
		}

		@Override
		protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
			// Any other model or constraint gives no command, so the move or resize is refused.
			if (child.getModel() instanceof VisualBaseComponent && constraint instanceof Rectangle) {
				return new BoundsCommand((VisualBaseComponent) child.getModel(), (Rectangle) constraint);
			}
			return null;
		}
	}

	/**
	 * Adds a new node to the diagram; without a size drawn by the user it gets the default size of
	 * its kind.
	 */
	private static class CreateCommand extends Command {

		private final VisualScriptDiagram diagram;
		private final VisualBaseComponent component;
		private final Rectangle bounds;

		CreateCommand(VisualScriptDiagram diagram, VisualBaseComponent component, Rectangle bounds) {
			this.diagram = diagram;
			this.component = component;
			this.bounds = bounds;
			setLabel("component creation");
		}

		@Override
		public void execute() {
			component.setLocation(bounds.getLocation());
			// Both sides must be positive to keep the drawn size. Otherwise the node gets the
			// default size of its kind, for example 220x50 for a condition.
			if (bounds.width > 0 && bounds.height > 0) {
				component.setSize(bounds.getSize());
			} else if (component instanceof ScriptCondition) {
				component.setSize(new Dimension(220, 50));
			} else if (component instanceof ScriptNavigationComponent) {
				component.setSize(new Dimension(160, 50));
			} else {
				component.setSize(new Dimension(220, 40));
			}
			// The node is added after its bounds are set, so the edit part created on the add
			// event sees the final bounds.
			diagram.addChild(component);
		}

		@Override
		public void undo() {
			// Undo removes the node but leaves its bounds as they are, and running execute again
			// sets them again.
			diagram.removeChild(component);
		}
	}

	/**
	 * Moves or resizes a node; undo restores its old bounds.
	 */
	private static class BoundsCommand extends Command {

		private final VisualBaseComponent component;
		private final Rectangle newBounds;
		private final Rectangle oldBounds;

		BoundsCommand(VisualBaseComponent component, Rectangle bounds) {
			this.component = component;
			// The request's rectangle is copied, so later changes to it do not alter the command.
			this.newBounds = bounds.getCopy();
			// The old bounds are read when the command is built, before execute changes the node.
			this.oldBounds = component.getRect();
			setLabel("move / resize");
		}

		@Override
		public void execute() {
			component.setLocation(newBounds.getLocation());
			component.setSize(newBounds.getSize());
		}

		@Override
		public void undo() {
			component.setLocation(oldBounds.getLocation());
			component.setSize(oldBounds.getSize());
		}
	}
}
