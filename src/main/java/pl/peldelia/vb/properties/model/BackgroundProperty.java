/*
 * Wraps one background value and renders it as display text. The value may be null, the
 * TRANSPARENT marker, an SWT RGB colour or any other object, and toString checks those cases in
 * that order.
 */
package pl.peldelia.vb.properties.model;

import java.io.Serializable;

import org.eclipse.swt.graphics.RGB;

import pl.peldelia.Messages;

public class BackgroundProperty implements Serializable 
{
	public static final RGB DEFAULT_COLOR = new RGB(0, 0, 0);
	
	private static final long serialVersionUID = -530750413381774272L;

	private Object value;
	
	//------------------------------------------------------------------------------------------

	/**
	 * Konstruktor.
	 */
	public BackgroundProperty(final Object value) 
	{
		this.value = value;
	}

	//------------------------------------------------------------------------------------------
	
	public Object getValue() {
		return value;
	}

	//------------------------------------------------------------------------------------------

	public void setValue(Object value) {
		this.value = value;
	}
	
	//------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		if (value == null ) {
			return "";
		}
		
		// Identity comparison is enough because enum constants are singletons.
		if (value == Value.TRANSPARENT) {
			return Messages.common_lblTransparentBackground;
		}
		
		if (value instanceof RGB)
		{
			RGB rgb = (RGB)value;
			// For example RGB(255, 128, 0) yields "RGB {255, 128, 0}".
			return String.format("RGB {%1$d, %2$d, %3$d}", rgb.red, rgb.green, rgb.blue);
		}
		
		return super.toString();
	}
	
	//------------------------------------------------------------------------------------------

	public enum Value 
	{
		TRANSPARENT;
	}
}
