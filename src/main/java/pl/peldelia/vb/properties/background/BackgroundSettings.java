package pl.peldelia.vb.properties.background;

import org.eclipse.swt.graphics.RGB;

import pl.peldelia.vb.properties.model.BackgroundProperty;
import pl.peldelia.vb.properties.model.BackgroundProperty.Value;

/**
 * The background being edited in the background wizard: transparent, or a colour.
 */
public class BackgroundSettings {

	private boolean transparent;
	private RGB color;

	/**
	 * @param property - the current background; null or a non-colour value counts as transparent.
	 */
	public BackgroundSettings(BackgroundProperty property) {
		Object value = property != null ? property.getValue() : null;
		transparent = !(value instanceof RGB);
		color = value instanceof RGB ? (RGB) value : BackgroundProperty.DEFAULT_COLOR;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public RGB getColor() {
		return color;
	}

	public void setColor(RGB color) {
		this.color = color;
	}

	/**
	 * @return a new background property with these settings.
	 */
	public BackgroundProperty toProperty() {
		return new BackgroundProperty(transparent ? Value.TRANSPARENT : color);
	}
}
