package com.evratia.gui.menus;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * Menu whose items, unless made with their own commander, go to the menu's commander. Menus that
 * are only containers use the id -2.
 */
public final class CmdMenu extends JMenu {
    private final String        label;
    private final int           id;
    private final MenuCommander commander;

    public CmdMenu(String label, int id, MenuCommander commander) {
        super(label);
        this.label = label;
        this.id = id;
        this.commander = commander;
    }

    public final CmdMenuItem addItem(String label, int id) {
        return addKeyStrokeItem(label, id, null);
    }

    /**
     * The key is bound together with the platform's menu shortcut key.
     */
    public final CmdMenuItem addShortcutItem(String label, int id, int keyCode) {
        return (CmdMenuItem) add(new CmdMenuItem(label, id, keyCode, commander));
    }

    public final CmdMenuItem addKeyStrokeItem(String label, int id, KeyStroke keyStroke) {
        return (CmdMenuItem) add(new CmdMenuItem(label, id, keyStroke, commander));
    }

    public final CmdMenu addSubMenu(String label) {
        return addSubMenu(label, -2);
    }

    public final CmdMenu addSubMenu(String label, int id) {
        return (CmdMenu) add(new CmdMenu(label, id, commander));
    }

    /**
     * Sets this menu's enabled state and label, then those of every item, each from its own
     * commander. Nothing calls this on its own, not even showing the menu.
     */
    public final void updateMenus() {
        setEnabled(commander.isCommandEnabled(id));
        setText(commander.getMenuLabel(id, label));
        updateItems(getMenuComponents());
    }

    /**
     * Updates the command items and menus among items; other components are left alone.
     */
    static void updateItems(Component[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof CmdMenu) ((CmdMenu) items[i]).updateMenus();
            else if (items[i] instanceof CmdMenuItem) ((CmdMenuItem) items[i]).update();
            else if (items[i] instanceof CmdCheckBoxMenuItem) ((CmdCheckBoxMenuItem) items[i]).update();
        }
    }
}
