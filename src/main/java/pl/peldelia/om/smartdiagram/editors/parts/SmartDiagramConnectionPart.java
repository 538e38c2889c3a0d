/*
 * Draws a reference of the smart diagram as a gray polyline between the parts of its two nodes.
 * The line is dashed or solid by the model's line style and carries one arrow head, whose end
 * depends on the reading flag. While active the part listens to its model and refreshes only the
 * figure's visibility, when the logic value property changes.
 */
package pl.peldelia.om.smartdiagram.editors.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.swt.SWT;

import pl.peldelia.om.smartdiagram.model.SmartDiagramConnectionModel;
import pl.peldelia.visual.base.model.Connection;

/**
 * A reference between two nodes: the arrow points the way the value goes (to the owner of the
 * command when it reads, to the element otherwise); shown only while both ends are.
 */
class SmartDiagramConnectionPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	private SmartDiagramConnectionModel getConnection() {
		return (SmartDiagramConnectionModel) getModel();
	}

	@Override
	public void activate() {
		// The isActive guards keep the listener from being added or removed twice.
		if (!isActive()) {
			super.activate();
			getConnection().addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getConnection().removePropertyChangeListener(this);
		}
	}

	@Override
	protected IFigure createFigure() {
		SmartDiagramConnectionModel connection = getConnection();
		PolylineConnection figure = new PolylineConnection();
		figure.setForegroundColor(ColorConstants.gray);
		if (connection.getLineStyle() == Connection.DASHED_CONNECTION.intValue())
			figure.setLineStyle(SWT.LINE_DASH);
		// A null reading flag counts as not reading, so the head goes on the target end.
		if (Boolean.TRUE.equals(connection.getReading()))
			figure.setSourceDecoration(new PolygonDecoration());
		else
			figure.setTargetDecoration(new PolygonDecoration());
		figure.setVisible(connection.isVisible());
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
		// Other properties are ignored; the style and the arrow are fixed when the figure is
		// built.
		if (Connection.LOGIC_VALUE_PROP.equals(evt.getPropertyName()))
			getFigure().setVisible(getConnection().isVisible());
	}
}
