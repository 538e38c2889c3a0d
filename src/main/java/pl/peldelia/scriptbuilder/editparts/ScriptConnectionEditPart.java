/*
 * Edit part of a connection between two script nodes, drawn as an arrow with a label at its
 * middle. The line is dashed when the model's line style is the dashed one. While active it
 * listens to its Connection and redraws the label when the logic value changes. The label reads
 * true or false only for outputs of a condition, and an unset value is shown as true. Deleting
 * runs DisconnectCommand, and opening a condition output runs BranchCommand; both can be undone.
 */
package pl.peldelia.scriptbuilder.editparts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.visual.base.figures.EndpointDecoration;
import pl.peldelia.visual.base.model.Connection;

/**
 * Edit part of a connection between two steps of a script: an arrow, dashed for a dashed
 * connection. An output of a condition is labelled "true" or "false"; opening it (double-click)
 * switches the branch.
 */
public class ScriptConnectionEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	/**
	 * One label per connection, kept so refreshVisuals can change its text.
	 */
	private final Label label = new Label();

	private Connection getConnection() {
		return (Connection) getModel();
	}

	@Override
	public void activate() {
		// The guard keeps the listener from being added twice if activate is called again.
		if (!isActive()) {
			super.activate();
			getConnection().addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		// The listener is removed only when it was added.
		if (isActive()) {
			super.deactivate();
			getConnection().removePropertyChangeListener(this);
		}
	}

	@Override
	protected IFigure createFigure() {
		PolylineConnection figure = new PolylineConnection();
		figure.setTargetDecoration(new PolygonDecoration());
		figure.setSourceDecoration(new EndpointDecoration());
		// The model keeps the line style as an int, so it is compared with the int value of
		// DASHED_CONNECTION.
		if (getConnection().getLineStyle() == Connection.DASHED_CONNECTION.intValue()) {
			figure.setLineStyle(Graphics.LINE_DASH);
		}
		// With index 0 the label sits at the midpoint of the line's first segment.
		figure.add(label, new MidpointLocator(figure, 0));
		return figure;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy() {
			@Override
			protected Command getDeleteCommand(GroupRequest request) {
				return new DisconnectCommand(getConnection());
			}
		});
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		// An unset value counts as true: null gives "true" and FALSE gives "false". Outputs of
		// nodes other than conditions get an empty label.
		label.setText(isConditionOutput() ? String.valueOf(!Boolean.FALSE.equals(getConnection().getLogicValue())) : "");
	}

	private boolean isConditionOutput() {
		return getConnection().getSourceComponent() instanceof ScriptCondition;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only branch changes are handled here, and other properties are ignored.
		if (Connection.LOGIC_VALUE_PROP.equals(event.getPropertyName())) {
			refreshVisuals();
		}
	}

	@Override
	public void performRequest(Request request) {
		if (request.getType() == RequestConstants.REQ_OPEN && isConditionOutput()) {
			// The command goes on the viewer's command stack, so the switch can be undone like
			// other edits.
			getViewer().getEditDomain().getCommandStack().execute(new BranchCommand(getConnection()));
		}
	}

	/**
	 * Removes a connection from its ends; undo connects it again.
	 */
	private static class DisconnectCommand extends Command {

		private final Connection connection;

		DisconnectCommand(Connection connection) {
			this.connection = connection;
			setLabel("connection deletion");
		}

		@Override
		public void execute() {
			// Undo calls reconnect with no arguments, so the connection is expected to keep its
			// ends after disconnect.
			connection.disconnect();
		}

		@Override
		public void undo() {
			connection.reconnect();
		}
	}

	/**
	 * Makes a true output of a condition its false output and the other way round.
	 */
	private static class BranchCommand extends Command {

		private final Connection connection;
		private final boolean oldValue;

		BranchCommand(Connection connection) {
			this.connection = connection;
			// Reads the current branch with unset as true, as the label does. Execute stores the
			// opposite, so flipping an unset output sets it to false, and undo then sets true, not
			// unset again.
			this.oldValue = !Boolean.FALSE.equals(connection.getLogicValue());
			setLabel("branch change");
		}

		@Override
		public void execute() {
			connection.setLogicValue(!oldValue);
		}

		@Override
		public void undo() {
			connection.setLogicValue(oldValue);
		}
	}
}
