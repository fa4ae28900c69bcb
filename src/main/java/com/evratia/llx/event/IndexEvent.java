/*
 * Immutable event that carries one integer index together with the object that fired it.
 */
package com.evratia.llx.event;

import java.util.EventObject;

public final class IndexEvent extends EventObject {

  private int index;

  public IndexEvent(Object source, int index) {
    super(source);
    this.index = index;
  }

  public final int getIndex() {
    return index;
  }
}
