package com.evratia.gui.menus;

import javax.swing.JMenuBar;

/**
 * Menu bar whose menus go to its commander. Added to a window's layered pane instead of shown,
 * it still binds the accelerators of its items.
 */
public final class CmdMenuBar extends JMenuBar {
    private final MenuCommander commander;

    public CmdMenuBar(MenuCommander commander) {
        super();
        this.commander = commander;
    }

    public final CmdMenu addMenu(String label, int id) {
        return (CmdMenu) add(new CmdMenu(label, id, commander));
    }

    /**
     * A menu that only holds items, with the container id -2.
     */
    public final CmdMenu addSimpleMenu(String label) {
        return addMenu(label, -2);
    }

    public final void updateMenus() {
        CmdMenu.updateItems(getComponents());
    }
}
