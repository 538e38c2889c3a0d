package pl.peldelia.vb.editors.commands;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.VisualPageDiagram;

/**
 * Moves or resizes a widget of a page. A widget moved into another container becomes its child; a
 * container takes its widgets along. Undo restores the bounds and the container.
 */
public class MoveWidgetCommand extends Command {

	private final VisualPageDiagram diagram;
	private final ContainerComponent widget;
	private final Rectangle newBounds;
	private Rectangle oldBounds;
	private Container oldParent;
	private Container newParent;

	public MoveWidgetCommand(VisualPageDiagram diagram, ContainerComponent widget, Rectangle bounds) {
		this.diagram = diagram;
		this.widget = widget;
		this.newBounds = bounds.getCopy();
		setLabel("move / resize " + widget.getId());
	}

	@Override
	public void execute() {
		oldBounds = widget.getRect();
		oldParent = widget.getParent();
		newParent = oldParent;
		Container target = diagram.getContainerAtPosition(newBounds.getLocation(), widget);
		if (oldParent != null && target != null && !isInside(target, widget)) {
			newParent = target;
		}
		redo();
	}

	/**
	 * @return whether the container lies in the widget (is the widget or one of its containers)
	 */
	private static boolean isInside(Container container, ContainerComponent widget) {
		for (Container c = container; c != null; c = c.getParent()) {
			if (c == widget) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void redo() {
		apply(newBounds, newParent);
	}

	@Override
	public void undo() {
		apply(oldBounds, oldParent);
	}

	private void apply(Rectangle bounds, Container parent) {
		Point delta = bounds.getLocation().getTranslated(widget.getLocation().getNegated());
		widget.setLocation(bounds.getLocation());
		widget.setSize(bounds.getSize());
		if (widget instanceof Container) {
			translateChildren((Container) widget, delta);
		}
		if (parent != widget.getParent()) {
			widget.getParent().removeChild(widget);
			parent.addChild(widget);
		}
	}

	private static void translateChildren(Container container, Point delta) {
		for (ContainerComponent child : container.getChildren()) {
			child.setLocation(child.getLocation().getTranslated(delta));
			if (child instanceof Container) {
				translateChildren((Container) child, delta);
			}
		}
	}
}
