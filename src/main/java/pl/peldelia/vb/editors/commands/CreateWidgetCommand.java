package pl.peldelia.vb.editors.commands;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Puts a new widget on a page: at the place given (with the size drawn, if any), in the topmost
 * container under that place, above the widgets already there.
 */
public class CreateWidgetCommand extends Command {

	private final VisualPageDiagram diagram;
	private final ContainerComponent widget;
	private final Rectangle bounds;
	private Container parent;

	public CreateWidgetCommand(VisualPageDiagram diagram, ContainerComponent widget, Rectangle bounds) {
		this.diagram = diagram;
		this.widget = widget;
		this.bounds = bounds;
		setLabel("create " + widget.getId());
	}

	@Override
	public boolean canExecute() {
		return diagram.getMainContainer() != null;
	}

	@Override
	public void execute() {
		widget.setLocation(bounds.getLocation());
		if (bounds.width > 0 && bounds.height > 0) {
			widget.setSize(bounds.getSize());
		}
		parent = diagram.getContainerAtPosition(bounds.getLocation(), widget);
		if (parent == null) {
			parent = diagram.getMainContainer();
		}
		int z = 0;
		for (VisualBaseComponent child : diagram.getChildren()) {
			z = Math.max(z, ((ContainerComponent) child).getZ_index() + 1);
		}
		widget.setZ_index(z);
		redo();
	}

	@Override
	public void redo() {
		parent.addChild(widget);
		diagram.addChild(widget);
	}

	@Override
	public void undo() {
		diagram.removeChild(widget);
	}
}
