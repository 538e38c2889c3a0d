/*
 * Serializable base for the editor's model objects that adds property change events through a
 * PropertyChangeSupport and serves as its own editable value for the properties view. The support
 * object is transient, so readObject makes a new one after deserialization. Listeners registered
 * before serialization are not carried over.
 */
package pl.peldelia.visual.base.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Klasa bazowa dla modeli w jezyku scriptbuildera
 * 
 */
public abstract class ModelElement implements Serializable, IPropertySource {
	
	/**
	 * id wygenerowane
	 */
	private static final long serialVersionUID = 6249690010474525768L;
	private transient PropertyChangeSupport pcsDelegate = new PropertyChangeSupport(
			this);

	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		if (listener == null) {
			// Null listeners raise an exception here, while removal ignores null.
			throw new IllegalArgumentException();
		} else {
			pcsDelegate.addPropertyChangeListener(listener);
		}
	}

	protected void firePropertyChange(String property, Object oldValue,
			Object newValue) {
		// hasListeners counts both general listeners and those registered for this name, so the
		// event is skipped only when nobody would get it.
		if (pcsDelegate.hasListeners(property)) {
			pcsDelegate.firePropertyChange(property, oldValue, newValue);
		}
	}

	public Object getEditableValue() {
		return this;
	}

	/* Reconstructs the PCSDelegate field upon deserialization. */
	private void readObject(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// Field initializers of this class do not run during deserialization, so without this line
		// the field would stay null and every add or fire call would fail.
		pcsDelegate = new PropertyChangeSupport(this);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		if (listener != null) {
			pcsDelegate.removePropertyChangeListener(listener);
		}
	}

}
