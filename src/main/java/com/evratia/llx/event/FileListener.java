package com.evratia.llx.event;

/**
 * Interface for objects that want to get notified when a file is chosen.
 */

public interface FileListener {

  /** 
   * Notification that a file has been chosen
   * @param evt The event
   */
  public void fileChosen (FileEvent evt);

}
