package com.evratia.gui.menus;

/**
 * Commander of the items of one menu or popup. Its items are enabled and keep their labels unless
 * a subclass says otherwise; the subclass supplies performAction.
 */
public abstract class ActionMenuItem implements MenuCommander {

    public boolean isCommandEnabled(int id) {
        return true;
    }

    public String getMenuLabel(int id, String label) {
        return label;
    }
}
