/*
 * Callback interface through which listeners receive each RangeEvent via handle.
 */
package com.evratia.event;

import java.util.EventListener;

public interface RangeListener extends EventListener {
  public void handle(RangeEvent event);
}
