package com.evratia.llx.event;

import java.io.File;
import java.util.EventObject;

/**
 * An event that is fired when some files are selected.
 */
public final class FileEvent extends EventObject {

  private File[] files;
  private boolean[] flags;


  /**
   * Wraps exactly one file with its flag. A null file throws IllegalArgumentException, so the
   * arrays always hold one entry each.
   */
  public FileEvent (Object source, File file, boolean readOnly) {
    super (source);
    if (file == null) {
      throw new IllegalArgumentException ();
    }

    files = new File[] {file};
    flags = new boolean[] {readOnly};
  }


  /**
   * Number of selected files
   *
   * @return the number of selected files
   */
  public final int getFileCount() {
    return files.length;
  }


  /**
   * Array of selected file objects
   *
   * @return the file array
   */
  public final File[] getFiles() {
    // Returns the internal array itself, so callers that change it change this event.
    return files;
  }


  /**
   * Array of flags, one for each selected file
   *
   * @return the flag array
   */
  public final boolean[] getFlags() {
    return flags;
  }
}
