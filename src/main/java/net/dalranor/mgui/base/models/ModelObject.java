/*
 * Gives bean models the listener registration methods that JFace bean observables look for, plus a
 * protected firePropertyChange for their setters to call. A single PropertyChangeSupport per
 * object keeps both the general listeners and the per-property listeners.
 */
package net.dalranor.mgui.base.models;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the bean models the windows bind: tells the listeners (the data bindings) when a
 * property changes.
 */
public class ModelObject {

	private final PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * PropertyChangeSupport sends nothing when the old and new values are equal and not null, so a
	 * setter that passes an unchanged value notifies no one.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		m_propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
