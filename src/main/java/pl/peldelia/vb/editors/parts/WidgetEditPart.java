package pl.peldelia.vb.editors.parts;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.vb.editors.PageImages;
import pl.peldelia.vb.editors.policies.VisualComponentEditPolicy;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.Menu;
import pl.peldelia.vb.properties.model.FontProperties;
import pl.peldelia.visual.base.editor.parts.ComponentEditPart;

/**
 * Edit part of any widget of a page, containers and the menu bar included: it draws the widget's
 * image (skin, background or picture) or a box with its icon, and its text in its font. The main
 * container and the menu bar stay where the page puts them: they are neither moved nor deleted.
 */
public class WidgetEditPart extends ComponentEditPart {

	private final PageImages images;
	private final TreeObject page;
	private Image image;
	private String imageKey;
	private Color textColor;

	public WidgetEditPart(PageImages images, TreeObject page) {
		this.images = images;
		this.page = page;
	}

	ContainerComponent getWidget() {
		return (ContainerComponent) getModel();
	}

	/**
	 * @return whether the page places the widget itself: the main container or the menu bar
	 */
	boolean isFixed() {
		return getModel() instanceof Menu || (getModel() instanceof Container && ((Container) getModel()).isMain());
	}

	@Override
	protected IFigure createFigureContent() {
		WidgetFigure figure = new WidgetFigure(getWidget().getIcon());
		figure.setBackgroundColor(getModel() instanceof Container ? ColorConstants.white
				: getModel() instanceof Menu ? ColorConstants.black : ColorConstants.darkGray);
		return figure;
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		if (isFixed()) {
			removeEditPolicy(EditPolicy.COMPONENT_ROLE);
		} else if (getModel() instanceof Container) {
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new ContainerEditPolicy());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		refreshVisuals();
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		ContainerComponent widget = getWidget();
		WidgetFigure figure = (WidgetFigure) getFigure();
		String key = PageImages.getImageKey(widget);
		if (!key.equals(imageKey)) {
			imageKey = key;
			Image old = image;
			image = images.createImage(widget);
			figure.setImage(image);
			dispose(old);
		}
		Object fontValue = widget.getPropertyValue("Font");
		if (fontValue instanceof FontProperties) {
			Color oldColor = textColor;
			textColor = new Color(null, ((FontProperties) fontValue).getRgb());
			// a shared font: not disposed here
			figure.setFont(((FontProperties) fontValue).createFont());
			figure.setTextColor(textColor);
			dispose(oldColor);
		}
		figure.setText(widget instanceof Container || widget instanceof Menu ? "" : !widget.getText().isEmpty() ? widget.getText() : widget.getId());
	}

	private static void dispose(org.eclipse.swt.graphics.Resource resource) {
		if (resource != null) {
			resource.dispose();
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			getWidget().removePropertyChangeListener(this);
		}
		super.deactivate();
		dispose(image);
		dispose(textColor);
		image = null;
		imageKey = null;
		textColor = null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class key) {
		if (key == IPropertySource.class) {
			return new PagePropertySource(getWidget(), page);
		}
		return super.getAdapter(key);
	}

	/**
	 * Deleting a container deletes the widgets in it (those not deleted with it anyway).
	 */
	private class ContainerEditPolicy extends VisualComponentEditPolicy {

		@Override
		protected Command createDeleteCommand(GroupRequest request) {
			CompoundCommand command = new CompoundCommand();
			for (ContainerComponent child : ((Container) getModel()).getChildren()) {
				Object part = getViewer().getEditPartRegistry().get(child);
				if (part instanceof EditPart && (request.getEditParts() == null || !request.getEditParts().contains(part))) {
					command.add(((EditPart) part).getCommand(request));
				}
			}
			command.add(super.createDeleteCommand(request));
			return command.unwrap();
		}
	}
}
