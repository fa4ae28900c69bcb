package com.evratia.properties;

/**
 * A StringProperty wraps a simple string value
 */
public abstract class StringProperty extends Property {

    /**
     * 128 is both the default editor type and the whole supported mask. createComponent has no
     * case for it, so the default 20-column, left-aligned text field is used.
     */
    public StringProperty(String name) {
        // string type, edited in a text field
        super(name, 128);
    }

    /**
     * Get the currently active String value.
     * 
     * @return The value
     */
    public abstract String getCurrentString();

    /**
     * Apply the value. Subclasses implement this method to actually perform the change. The new value
     * will already have been checked so it can be assumed to be valid.
     * 
     * @param newValue The new value to set
     */
    protected void applyString(String newValue) {
    }

    /**
     * Set the current value. If the value to set is not the same as the current value, applyString() will
     * be called and the change event fired. If the value to set is the same as the current value, nothing
     * happens.
     * 
     * @param newValue The new value
     * @see #applyString(String newValue)
     */
    public final void setString(String newValue) {
        // Same path as setFromString, so both fire the change event the same way.
        setFromString(newValue);
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#setFromString(java.lang.String)
     */
    @Override
    public final void setFromString(String newValue) {
        if (newValue == null ? getCurrentString() != null : !newValue.equals(getCurrentString())) {
            applyString(newValue);
            fireChanged();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#getValueText()
     */
    @Override
    public final String getValueText() {
        return getCurrentString();
    }

    /**
     * Get a list of possible choices.
     * 
     * @return An list of possible choices. If there are no default choices, null must be returned.
     */
    public static String[] getStringChoices() {
        // Returning null means getAvailableTypes adds no choice-editor bits, so only the text
        // field can be created.
        return null;
    }
    
    @Override
    public final String getValue() {
    	// May return null if the subclass holds a null string.
    	return getCurrentString();
    }
    
    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#getSupportedTypes()
     */
    @Override
    protected final int getSupportedTypes() {
        return 128;
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#getChoices()
     */
    @Override
    public final Object[] getChoices() {
        return getStringChoices();
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#setValue(java.lang.Object)
     */
    @Override
    public final void setValue(Object newValue) {
        // A non-String throws ClassCastException. null is passed through as a null string.
        setString((String) newValue);
    }
}
