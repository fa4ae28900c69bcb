package com.evratia.properties;

/**
 * Keeps the value in a field. BooleanProperty decides when to call applyBoolean and fires the
 * change event.
 */
public final class SimpleBooleanProperty extends BooleanProperty {

	private boolean value;
	private String  label;
	private String  tooltip;

	/**
	 * Create a new boolean property
	 * 
	 * @param name         The unique name of the property
	 * @param label        The human-readable label for the property (used in UI
	 *                     components)
	 * @param tooltip      A tooltip to display in UI components.
	 * @param initialValue The current (initial) value of the property
	 */
	public SimpleBooleanProperty(String name, String label, String tooltip, boolean initialValue) {
		super(name);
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
	 * @see com.evratia.properties.BooleanProperty#getCurrentBoolean()
	 */
	@Override
	public final boolean getCurrentBoolean() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.BooleanProperty#applyBoolean(boolean)
	 */
	@Override
	protected final void applyBoolean(boolean newValue) {
		// Called only by setBoolean when the value differs, and setBoolean fires the event
		// afterwards, so this must not fire it.
		this.value = newValue;
	}
}
