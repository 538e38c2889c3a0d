/*
 * Model of a link between two script components, with a line style and an optional logic value.
 * Each connection registers itself with both ends: reconnect(source, target) detaches it from the
 * old ends, stores the new ones and passes it to addConnection on both. It exposes no editable
 * properties, and only setLogicValue fires a change event.
 */
package pl.peldelia.visual.base.model;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

import pl.peldelia.scriptbuilder.model.ScriptComponent;

public class Connection extends ModelElement {

	/**
	 * Null until set by the three-argument constructor or setLogicValue.
	 */
	private Boolean logicValue = null;
	
	private static final long serialVersionUID = -3787369824654791323L;
	public static final Integer SOLID_CONNECTION = new Integer(1);
	public static final Integer DASHED_CONNECTION = new Integer(2);
	public static final String LOGIC_VALUE_PROP = "Shape.logicValue";

	private ScriptComponent sourceComponent;
	private ScriptComponent targetComponent;

	private int lineStyle = SOLID_CONNECTION.intValue();
	
	/**
	 * One empty array shared by all connections, so the properties view shows nothing for them.
	 */
	private static final IPropertyDescriptor[] descriptors = new IPropertyDescriptor[0];

	public Connection(ScriptComponent source, ScriptComponent target) {
		reconnect(source, target);
	}

	public Connection(ScriptComponent source, ScriptComponent target,
			Boolean logicValue) {
		this.logicValue = logicValue;
		reconnect(source, target);
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public ScriptComponent getSourceComponent() {
		return sourceComponent;
	}

	public ScriptComponent getTargetComponent() {
		return targetComponent;
	}

	public void reconnect() {
		// With either end unset nothing happens; otherwise each end gets removeConnection before
		// addConnection for this connection.
		if (sourceComponent == null || targetComponent == null) {
			return;
		} else {
			sourceComponent.removeConnection(this);
			targetComponent.removeConnection(this);
			sourceComponent.addConnection(this);
			targetComponent.addConnection(this);
		}
	}

	public void reconnect(ScriptComponent source, ScriptComponent target) {
		// Null ends and a loop, such as one component as both source and target, raise
		// IllegalArgumentException before any state changes.
		if (source == null || target == null || source == target) {
			throw new IllegalArgumentException();
		}
		// Detaches from the previous ends first; on the call from a constructor both are still
		// null, so disconnect returns at once.
		disconnect();
		sourceComponent = source;
		targetComponent = target;
		reconnect();
	}

	public void disconnect() {
		if (sourceComponent == null || targetComponent == null) {
			return;
		} else {
			sourceComponent.removeConnection(this);
			targetComponent.removeConnection(this);
		}
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		
		return descriptors;
	}

	public Object getPropertyValue(Object propertyId) {
		return null;
	}

	public boolean isPropertySet(Object arg0) {
		return false;
	}

	public void resetPropertyValue(Object arg0) {
		
	}

	public void setPropertyValue(Object propertyId, Object value) {
	}
	
	public void setLogicValue(boolean logicValue)
	{
		this.logicValue = new Boolean(logicValue);
		// PropertyChangeSupport never suppresses an event whose old value is null, so listeners
		// are told on every call, even when the value repeats.
		firePropertyChange(LOGIC_VALUE_PROP, null, this.logicValue);
	}

	public Boolean getLogicValue() {
		return logicValue;
	}

}
