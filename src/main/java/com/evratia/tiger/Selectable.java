package com.evratia.tiger;

/**
 * An item of the sentence view's selection, which shows whether it is selected or marked as a
 * drop target.
 */
public interface Selectable {
   public void showSelected(boolean selected);
}
