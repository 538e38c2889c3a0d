package pl.peldelia.vb.editors.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

import pl.peldelia.vb.editors.commands.CreateWidgetCommand;
import pl.peldelia.vb.editors.commands.MoveWidgetCommand;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Contents edit part of the page editor; its model is the VisualPageDiagram. Every widget of the
 * page is a child at its place on the page, the containers below the other widgets. Widgets are
 * created from the palette, moved and resized through undoable commands.
 */
public class PageDiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	@Override
	public void activate() {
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

	private VisualPageDiagram getDiagram() {
		return (VisualPageDiagram) getModel();
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setBorder(new MarginBorder(3));
		layer.setLayoutManager(new FreeformLayout());
		return layer;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new PageLayoutEditPolicy());
	}

	/**
	 * The containers in page order, then the other widgets in page order (the last drawn on top).
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected List getModelChildren() {
		List<VisualBaseComponent> children = new ArrayList<VisualBaseComponent>();
		for (VisualBaseComponent child : getDiagram().getChildren()) {
			if (child instanceof Container) {
				children.add(child);
			}
		}
		for (VisualBaseComponent child : getDiagram().getChildren()) {
			if (!(child instanceof Container)) {
				children.add(child);
			}
		}
		return children;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if (VisualPageDiagram.CHILD_ADDED_PROP.equals(property) || VisualPageDiagram.CHILD_REMOVED_PROP.equals(property)
				|| VisualPageDiagram.REFRESH_PROP.equals(property)) {
			refreshChildren();
		}
	}

	/**
	 * Creates the palette's widgets at the place clicked, moves and resizes widgets; the main
	 * container and the menu bar can only be selected.
	 */
	private class PageLayoutEditPolicy extends XYLayoutEditPolicy {

		@Override
		protected EditPolicy createChildEditPolicy(EditPart child) {
			if (child instanceof WidgetEditPart && ((WidgetEditPart) child).isFixed()) {
				NonResizableEditPolicy policy = new NonResizableEditPolicy();
				policy.setDragAllowed(false);
				return policy;
			}
			return super.createChildEditPolicy(child);
		}

		@Override
		protected Command getCreateCommand(CreateRequest request) {
			Object type = request.getNewObjectType();
			if (type instanceof Class && ContainerComponent.class.isAssignableFrom((Class<?>) type)) {
				return new CreateWidgetCommand(getDiagram(), request, (Rectangle) getConstraintFor(request));
			}
			return null;
		}

		@Override
		protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
			if (child instanceof WidgetEditPart && !((WidgetEditPart) child).isFixed() && constraint instanceof Rectangle) {
				return new MoveWidgetCommand(getDiagram(), ((WidgetEditPart) child).getWidget(), (Rectangle) constraint);
			}
			return null;
		}
	}
}
