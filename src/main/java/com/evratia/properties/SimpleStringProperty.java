package com.evratia.properties;

/**
 * Stores the string directly. Label and tooltip are fixed at construction.
 */
public final class SimpleStringProperty extends StringProperty {
	private String value;
	private String label;
	private String tooltip;
	
	/**
	 * Create a new StringProperty
	 * 
	 * @param name         The unique name of the property
	 * @param label        The human-readable label for the property (used in UI
	 *                     components)
	 * @param tooltip      A tooltip to display in UI components.
	 * @param initialValue The current (initial) value of the property
	 */
	public SimpleStringProperty(String name, String label, String tooltip, String initialValue) {
		super(name);
		// initialValue may be null, in which case getValueText and getValue return null.
		this.value = initialValue;
		this.label = label;
		this.tooltip = tooltip;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#getLabel()
	 */
	@Override
	public final String getLabel() {
		return this.label;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.Property#getTooltip()
	 */
	@Override
	public final String getTooltip() {
		return this.tooltip;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.StringProperty#getCurrentString()
	 */
	@Override
	public final String getCurrentString() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.StringProperty#applyString(java.lang.String)
	 */
	@Override
	protected final void applyString(String newValue) {
		// Called only from setFromString, which fires the change event afterwards, so this must
		// not fire it itself.
		this.value = newValue;
	}
}
