package com.evratia.tiger;

/**
 * Callback that receives a single boolean whenever a flag changes.
 */
public interface FlagListener {
   public void flagChanged(boolean p0);
}
