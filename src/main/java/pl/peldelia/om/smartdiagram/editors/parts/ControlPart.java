/*
 * Edit part for the diagram's cloud and its on-canvas controls. For a cloud it builds a
 * CloudFigure with no mouse handling and lays it out at the painted area. For any other model it
 * builds a ControlFigure, listens to that figure itself, and turns a left press into a call to the
 * editor's press method, which acts by the control's type. Property changes from the model update
 * the pinned point, visibility and layout before the figure is repainted.
 */
package pl.peldelia.om.smartdiagram.editors.parts;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;

import pl.peldelia.om.smartdiagram.editors.SmartDiagramEditor;
import pl.peldelia.om.smartdiagram.figures.CloudFigure;
import pl.peldelia.om.smartdiagram.figures.ControlFigure;
import pl.peldelia.om.smartdiagram.model.Cloud;
import pl.peldelia.om.smartdiagram.model.NavigationUp;
import pl.peldelia.om.smartdiagram.model.Refresh;
import pl.peldelia.om.smartdiagram.model.ShowAllInCloud;
import pl.peldelia.om.smartdiagram.model.SmartDiagramBaseComponent;
import pl.peldelia.om.smartdiagram.model.SmartDiagramModel;
import pl.peldelia.om.smartdiagram.model.Zoom;
import pl.peldelia.visual.base.editor.parts.ComponentEditPart;

/**
 * The cloud and the on-canvas controls of the smart diagram. A control follows the mouse
 * (hover) and reports a press to the editor, which keeps it from the selection tool.
 */
class ControlPart extends ComponentEditPart implements MouseListener, MouseMotionListener {

	private final SmartDiagramEditor editor;

	ControlPart(SmartDiagramEditor editor) {
		this.editor = editor;
	}

	/**
	 * Casts the model for the press and figure code; the factory creates this part only for
	 * SmartDiagramBaseComponent models.
	 */
	private SmartDiagramBaseComponent getControl() {
		return (SmartDiagramBaseComponent) getModel();
	}

	@Override
	protected IFigure createFigureContent() {
		if (getModel() instanceof Cloud)
			return new CloudFigure((Cloud) getModel());
		// Only control figures get the mouse listeners, so the cloud neither highlights nor
		// reports presses.
		ControlFigure figure = new ControlFigure(getControl());
		figure.addMouseListener(this);
		figure.addMouseMotionListener(this);
		// The show-all switch takes its starting visibility from its model; later changes come
		// through propertyChange.
		if (getModel() instanceof ShowAllInCloud)
			figure.setVisible(((ShowAllInCloud) getModel()).isVisible());
		return figure;
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The pinned point goes to the figure before refreshVisuals below, so the new area already
		// includes the square around it.
		if (Cloud.PINNED_PROP.equals(evt.getPropertyName()))
			((CloudFigure) getFigure()).setPinned((Point) evt.getNewValue());
		if (getModel() instanceof Cloud)
			refreshVisuals();
		else if (SmartDiagramBaseComponent.VISIBLE_PROP.equals(evt.getPropertyName()) && getModel() instanceof ShowAllInCloud)
			getFigure().setVisible((Boolean) evt.getNewValue());
		getFigure().repaint();
		super.propertyChange(evt);
	}

	/**
	 * The cloud takes the place of its area, not the whole diagram its size would cover.
	 */
	@Override
	protected void refreshVisuals() {
		// Example: a cloud rectangle (300,60,200,150) pinned at (100,120) adds the square
		// (90,110,20,20), giving the area (90,60,410,150), so the bubble trail to the node also
		// lies inside the constraint.
		if (getModel() instanceof Cloud)
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), ((CloudFigure) getFigure()).getArea());
		else
			super.refreshVisuals();
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Only the left button acts; consuming the event keeps the viewer's tool from handling the
		// same press.
		if (me.button == 1) {
			me.consume();
			editor.press(getControl());
		}
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		Object control = getModel();
		// Each control type keeps its own hover flag, so the model is tested type by type; the
		// cloud and any other model set none.
		if (control instanceof NavigationUp)
			((NavigationUp) control).setMouseOver(true);
		else if (control instanceof Zoom)
			((Zoom) control).setMouseOver(true);
		else if (control instanceof Refresh)
			((Refresh) control).setMouseOver(true);
		else if (control instanceof ShowAllInCloud)
			((ShowAllInCloud) control).setMouseOver(true);
	}

	/**
	 * Leaving clears the hover through the model of the parent part, cast to SmartDiagramModel,
	 * not through this control's own flag.
	 */
	@Override
	public void mouseExited(MouseEvent me) {
		((SmartDiagramModel) getParent().getModel()).clearHover();
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
		// Consumed so that a double click on a control does not also reach the viewer's tool.
		me.consume();
	}

	@Override
	public void mouseDragged(MouseEvent me) {
	}

	@Override
	public void mouseHover(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}
}
