package com.evratia.gui.menus;

import javax.swing.JPopupMenu;

/**
 * Popup menu whose items go to its commander. Showing it does not update it; callers call
 * updateMenus first when they want that.
 */
public final class CmdPopupMenu extends JPopupMenu {
    private final MenuCommander commander;

    public CmdPopupMenu(MenuCommander commander) {
        super();
        this.commander = commander;
    }

    public final CmdMenuItem addItem(String label, int id) {
        return (CmdMenuItem) add(new CmdMenuItem(label, id, null, commander));
    }

    public final void updateMenus() {
        CmdMenu.updateItems(getComponents());
    }
}
