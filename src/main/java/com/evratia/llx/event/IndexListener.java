package com.evratia.llx.event;

/**
 * Receives the chosen index carried by an IndexEvent.
 */
public interface IndexListener {

  /**
   * Notification that an index corpus has been chosen
   * @param evt The index event
   */
  public abstract void indexChosen(IndexEvent evt);
  
}
