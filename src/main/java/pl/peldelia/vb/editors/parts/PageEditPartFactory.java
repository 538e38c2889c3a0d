/*
 * Maps the page editor's models to edit parts, giving each widget part the page node and the
 * page's images, and leaves other models to the base factory.
 */
package pl.peldelia.vb.editors.parts;

import org.eclipse.gef.EditPart;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.vb.editors.PageImages;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.editor.parts.AbstractComponentEditPartFactory;

/**
 * Edit parts of the page editor: the page and its widgets.
 */
public class PageEditPartFactory extends AbstractComponentEditPartFactory {

	/**
	 * Shared by every widget part this factory makes; not disposed here.
	 */
	private final PageImages images;
	private final TreeObject page;

	/**
	 * @param page - the page node edited
	 */
	public PageEditPartFactory(TreeObject page, PageImages images) {
		this.page = page;
		this.images = images;
	}

	@Override
	protected EditPart createPart(Object model) {
		// The diagram is checked first; any other ContainerComponent, container or not, gets a
		// WidgetEditPart.
		if (model instanceof VisualPageDiagram) {
			return new PageDiagramEditPart();
		} else if (model instanceof ContainerComponent) {
			return new WidgetEditPart(images, page);
		}
		return super.createPart(model);
	}
}
