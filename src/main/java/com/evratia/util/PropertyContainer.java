package com.evratia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * An object with named attributes and named properties; a changed property is told to the
 * change listeners.
 */
public abstract class PropertyContainer extends PropertyChangeSource {

    private final Map attributes = new HashMap();
    private final Map properties = new HashMap();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * False unless the property is set to Boolean.TRUE.
     */
    public boolean getBooleanProperty(String name) {
        return Boolean.TRUE.equals(properties.get(name));
    }

    public void setProperty(String name, Object value) {
        Object old = properties.put(name, value);
        firePropertyChange(name, old, value);
    }
}
