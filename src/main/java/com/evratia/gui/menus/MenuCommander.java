package com.evratia.gui.menus;

/**
 * Target of the menus, which know their commands only by id. Container menus use the id -2.
 */
public interface MenuCommander {

    /**
     * The enabled state of the command; for a check-box item its checked state.
     */
    boolean isCommandEnabled(int id);

    /**
     * The label to show for the command; label is the one the item was made with.
     */
    String getMenuLabel(int id, String label);

    /**
     * Runs the command and returns whether it was handled.
     */
    boolean performAction(int id);
}
