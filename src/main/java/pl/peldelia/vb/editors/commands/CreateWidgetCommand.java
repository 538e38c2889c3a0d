package pl.peldelia.vb.editors.commands;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.ImageLabel;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Puts a new widget on a page: at the place given (with the size drawn, if any), in the topmost
 * container under that place, above the widgets already there. The widget is made when the command
 * runs (an Image widget asks for its picture then); an Image widget without a picture is not put.
 */
public class CreateWidgetCommand extends Command {

	private final VisualPageDiagram diagram;
	private final CreateRequest request;
	private final Rectangle bounds;
	private ContainerComponent widget;
	private Container parent;

	public CreateWidgetCommand(VisualPageDiagram diagram, CreateRequest request, Rectangle bounds) {
		this.diagram = diagram;
		this.request = request;
		this.bounds = bounds;
		setLabel("create " + ((Class<?>) request.getNewObjectType()).getSimpleName());
	}

	@Override
	public boolean canExecute() {
		return diagram.getMainContainer() != null;
	}

	@Override
	public void execute() {
		widget = (ContainerComponent) request.getNewObject();
		if (widget instanceof ImageLabel && ((ImageLabel) widget).getFileName() == null)
			widget = null;
		if (widget == null)
			return;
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
		if (widget == null)
			return;
		parent.addChild(widget);
		diagram.addChild(widget);
	}

	@Override
	public void undo() {
		if (widget == null)
			return;
		diagram.removeChild(widget);
	}
}
