/*
 * Holds a connection's line style and an optional logic value, and tells property listeners when
 * that value changes. It exposes no editable properties: the property-source methods return an
 * empty descriptor array, null or false, and ignore writes.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

import pl.peldelia.visual.base.model.ModelElement;

/**
 * This class represents connections between modules in diagram.
 */
public class Connection extends ModelElement{

/**
 * Stays null until setLogicValue is called, so getLogicValue can return null.
 */
private Boolean logicValue = null;
private static final long serialVersionUID = -3787369824654791323L;
public static final Integer SOLID_CONNECTION = new Integer(1);
private static final String LOGIC_VALUE_PROP = "Shape.logicValue";//$NON-NLS-1$
/**
 * Starts at 1, the same value as SOLID_CONNECTION.
 */
private int lineStyle=1;

public int getLineStyle() {
	return lineStyle;
}

public void setLineStyle(int lineStyle) {
	this.lineStyle = lineStyle;
}

public Connection(){ }

public IPropertyDescriptor[] getPropertyDescriptors() {
	return descriptors;
}

public Object getPropertyValue(Object propertyName) {
	return null;
}

public boolean isPropertySet(Object propertyName) {
	return false;	
}

public void resetPropertyValue(Object propertyName) {
	// not implements
}

public void setPropertyValue(Object propertyName, Object value) {
	// not implements
}

private static final IPropertyDescriptor[] descriptors = new IPropertyDescriptor[0];

public void setLogicValue(boolean b) {
	logicValue = new Boolean(b);
	firePropertyChange(LOGIC_VALUE_PROP,null,logicValue);
}

public Boolean getLogicValue() {
	 return logicValue;
}

}
