/*
 * Wraps one PropertyChangeSupport whose source is this object; listeners register through the add
 * and remove methods, and subclasses report changes by calling firePropertyChange.
 */
package com.evratia.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * An object that tells listeners about changes of its named properties.
 */
public class PropertyChangeSource {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public void addChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and non-null.
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }
}
