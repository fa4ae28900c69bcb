/*
 * Carries a labelled long range and its current value; construction rejects inconsistent bounds,
 * later setValue calls clamp, and the bounds cannot change afterwards.
 */
package com.evratia.event;

import java.util.EventObject;

public final class RangeEvent extends EventObject {
  private String label;

  private long minimum, maximum, value;

  /**
   * Builds a zero-width range at 0, so setValue always leaves the value at 0.
   */
  public RangeEvent(Object source, String label) {
    this(source, label, 0, 0, 0);
  }

  public RangeEvent(Object source, String label, long minimum, long maximum,
      long value) {
    super(source);
    this.setLabel(label);
    this.setRange(minimum, maximum, value);
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final String getLabel() {
    return this.label;
  }

  public final long getMinimum() {
    return this.minimum;
  }

  public final long getMaximum() {
    return this.maximum;
  }

  /**
   * Clamps into [minimum, maximum]; with bounds 0 and 10, 15 becomes 10 and -3 becomes 0.
   */
  public final void setValue(long value) {
    this.value = (value < this.minimum) ? this.minimum
        : ((value > this.maximum) ? this.maximum : value);
  }

  public final long getValue() {
    return this.value;
  }

  /**
   * Inverted bounds are reported before an out-of-range value, and no field changes when any check
   * fails.
   */
  private void setRange(long minimum, long maximum, long value) {
    if (maximum < minimum) {
      throw new IllegalArgumentException(maximum + " < " + minimum);
    } else if (value < minimum) {
      throw new IllegalArgumentException(value + " < " + minimum);
    } else if (value > maximum) {
      throw new IllegalArgumentException(value + " > " + maximum);
    } else {
      this.minimum = minimum;
      this.maximum = maximum;
      this.value = value;
    }
  }
}
