package com.evratia.properties;

/**
 * A ChoiceProperty wraps a single value out of a fixed list of objects.
 */
public abstract class ChoiceProperty extends Property {

    /**
     * 2 makes the combo box the default editor. getSupportedTypes reports 31: bits 1, 2, 4, 8 and
     * 16 for list, combo and the three radio layouts.
     */
    public ChoiceProperty(String name) {
        // combo box type
        super(name, 2);
    }

    /**
     * Get the currently active value.
     * 
     * @return The value
     */
    public abstract Object getCurrentValue();

    /**
     * Apply the value. Subclasses implement this method to actually perform the change. The new value
     * will already have been checked so it can be assumed to be valid.
     * 
     * @param newValue The new value to set
     */
    protected void applyValue(Object newValue) {
    }

    /**
     * Set the current value. If the value to set is not the same as the current value, applyValue() will
     * be called and the change event fired. If the value to set is the same as the current value, nothing
     * happens.
     * 
     * @param newValue The new value
     * @see #applyValue(Object newValue)
     */
    @Override
    public final void setValue(Object newValue) {
        // Identity check: passing the object that is already current does nothing.
        if (newValue != getCurrentValue()) {
            Object[] choices = getChoices();

            // null is always accepted, even when it is not among the choices.
            if (newValue == null) {
                applyValue(null);
                fireChanged();
                return;
            }

            // Matching uses equals, but the element from choices is stored. So an equal copy is
            // replaced by the array's own instance.
            for (int i = 0; i < choices.length; i++) {
                if (newValue == null ? choices[i] == null : newValue.equals(choices[i])) {
                    applyValue(choices[i]);
                    fireChanged();
                    return;
                }
            }

            // A non-null value equal to no choice leaves the current value unchanged.
            throw new IllegalArgumentException("value out of range");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#getValue()
     */
    @Override
    public final Object getValue() {
        return getCurrentValue();
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#setFromString(java.lang.String)
     */
    @Override
    public final void setFromString(String newValue) {
        // Compares a String with the current value object, so this skips only when both are the
        // same object, for example both null.
        if (newValue != getCurrentValue()) {
            Object[] choices = getChoices();
            for (int i = 0; i < choices.length; i++) {
                // Matches the text against each choice's toString. The first match wins when two
                // choices print alike.
                if (newValue == null ? choices[i] == null : newValue.equals(choices[i].toString())) {
                    applyValue(choices[i]);
                    fireChanged();
                    return;
                }
            }

            // Text matching no choice leaves the value unchanged.
            throw new IllegalArgumentException("value out of range");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#getValueText()
     */
    @Override
    public final String getValueText() {
        Object value = getCurrentValue();
        // A null value yields null text, not the string "null".
        return (value == null ? null : value.toString());
    }

    /**
     * Get a list of possible choices.
     * 
     * @return An list of possible choices. Must never be null.
     */
    @Override
    public abstract Object[] getChoices();

    /*
     * (non-Javadoc)
     * @see com.evratia.properties.Property#getSupportedTypes()
     */
    @Override
    protected final int getSupportedTypes() {
        // list, combo box and radio button editors
        return 31;
    }
}
