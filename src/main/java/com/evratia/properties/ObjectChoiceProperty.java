package com.evratia.properties;

/**
 * A choice property that keeps its own value and a fixed choice array supplied by the caller.
 */
public final class ObjectChoiceProperty extends ChoiceProperty {

	private Object   value;
	private Object[] choices;
	private String   label;
	private String   tooltip;	

	/**
	 * Create a new choice property
	 * 
	 * @param name         The unique name of the property
	 * @param label        The human-readable label for the property (used in UI
	 *                     components)
	 * @param tooltip      A tooltip to display in UI components.
	 * @param choices      An array of the possible choices
	 */
	public ObjectChoiceProperty(String name, String label, String tooltip, Object[] choices) {
		this(name, label, tooltip, choices, null);
	}
	
	/**
	 * Create a new choice property
	 * 
	 * @param name         The unique name of the property
	 * @param label        The human-readable label for the property (used in UI
	 *                     components)
	 * @param tooltip      A tooltip to display in UI components.
	 * @param choices      An array of the possible choices
	 * @param currentValue The current (initial) value
	 */
	public ObjectChoiceProperty(String name, String label, String tooltip, Object[] choices, Object currentValue) {
		super(name);
		// currentValue may be null and is not checked against the choices here.
		this.value = currentValue;
		this.label = label;
		this.tooltip = tooltip;
		// choices must not be null, because ChoiceProperty.setValue and setFromString iterate it
		// and getAvailableTypes treats null as "no choices".
		if (choices == null) throw new IllegalArgumentException();
		this.choices = choices;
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
	 * @see com.evratia.properties.ChoiceProperty#getCurrentValue()
	 */
	@Override
	public final Object getCurrentValue() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.ChoiceProperty#applyValue(java.lang.Object)
	 */
	@Override
	protected final void applyValue(Object newValue) {
		this.value = newValue;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evratia.properties.ChoiceProperty#getChoices()
	 */
	@Override
	public final Object[] getChoices() {
		// Returns the stored array itself, so changes the caller makes to that array change the
		// valid choices.
		return choices;
	}
}
