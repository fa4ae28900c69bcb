package com.evratia.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A BooleanProperty wraps a single boolean value. Its UI representation is
 * usually a check box.
 */
public abstract class BooleanProperty extends Property {

	/**
	 * 32 is the default editor type. createComponent here returns a check box for any requested
	 * type.
	 */
	public BooleanProperty(String name) {
		// check box type
		super(name, 32);
	}

	/**
	 * Get the currently active boolean value.
	 * 
	 * @return The value
	 */
	public abstract boolean getCurrentBoolean();

	/**
	 * Apply the value. Subclasses implement this method to actually perform the
	 * change. The new value will already have been checked so it can be assumed
	 * to be valid.
	 * 
	 * @param newValue
	 *            The new value to set
	 */
	protected abstract void applyBoolean(boolean newValue);

	/**
	 * Set the current value. If the value to set is not the same as the current
	 * value, applyBoolean() will be called and the change event fired. If the value
	 * to set is the same as the current value, nothing happens.
	 * 
	 * @param newValue
	 *            The new value
	 * @see #applyBoolean(boolean)
	 */
	public final void setBoolean(boolean newValue) {
		if (newValue != getCurrentBoolean()) {
			applyBoolean(newValue);
			fireChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#setFromString(java.lang.String)
	 */
	@Override
	public final void setFromString(String newValue) {
		// Only the exact lower-case "true" gives true. null, "TRUE" or "yes" all give false.
		setBoolean(newValue != null && newValue.equals("true"));
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#getValueText()
	 */
	@Override
	public final String getValueText() {
		return String.valueOf(getCurrentBoolean());
	}

	/**
	 * Shared by all instances. Because it is non-null, getAvailableTypes also allows list, combo
	 * box, radio and custom editors (0x21f).
	 */
	private static final Boolean[] choices = { Boolean.TRUE, Boolean.FALSE };

	/**
	 * Get a list of possible choices.
	 * 
	 * @return An list of possible choices. If there are no default choices,
	 *         null must be returned.
	 */
	public static Boolean[] getBooleanChoices() {
		return BooleanProperty.choices;
	}

	public final void setBoolean(Boolean newValue) {
		// null and Boolean.FALSE both map to false.
		this.setBoolean(Boolean.TRUE.equals(newValue));
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#getValue()
	 */
	@Override
	public final Boolean getValue() {
		// Always returns one of the two canonical Boolean constants.
		return getCurrentBoolean()? Boolean.TRUE : Boolean.FALSE;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#getSupportedTypes()
	 */
	@Override
	protected final int getSupportedTypes() {
		return 32;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#createComponent(int, boolean)
	 */
	@Override
	protected final JComponent createComponent(int type, boolean useLabel) {
		// Text is shown on the box only when useLabel is true. createEditor passes its horizontal
		// flag here.
		final CheckBoxEditor editor = new CheckBoxEditor(this, useLabel ? this.getLabel() : null);
		editor.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				// Writes the box state back. setBoolean fires only if the value differs, and
				// CheckBoxEditor's listener then re-syncs the box.
				setBoolean(editor.isSelected());
			}
		});
		return editor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#getChoices()
	 */
	@Override
	public final Object[] getChoices() {
		return getBooleanChoices();
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#setValue(java.lang.Object)
	 */
	@Override
	public final void setValue(Object newValue) {
		// A non-Boolean throws ClassCastException, and null sets false.
		setBoolean((Boolean) newValue);
	}
}
