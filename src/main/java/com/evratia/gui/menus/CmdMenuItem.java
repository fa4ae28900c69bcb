package com.evratia.gui.menus;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu item that passes its id to its commander when chosen. An item made from a Runnable runs it
 * instead, and updateMenus leaves it enabled and unchanged.
 */
public final class CmdMenuItem extends JMenuItem {
    private final String        label;
    private final int           id;
    private final MenuCommander commander;
    private final Runnable      action;

    public CmdMenuItem(String label, Runnable action) {
        this(label, 0, action);
    }

    public CmdMenuItem(String label, int id, Runnable action) {
        super(label);
        this.label = label;
        this.id = id;
        this.commander = null;
        this.action = action;
    }

    /**
     * A key code other than 0 becomes the accelerator, with the platform's menu shortcut key.
     */
    public CmdMenuItem(String label, int id, int keyCode, MenuCommander commander) {
        this(label, id, (keyCode == 0) ? null
             : KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), commander);
    }

    public CmdMenuItem(String label, int id, KeyStroke accelerator, MenuCommander commander) {
        super(label);
        this.label = label;
        this.id = id;
        this.commander = commander;
        this.action = null;
        setAccelerator(accelerator);
    }

    final void update() {
        if (commander != null) {
            setEnabled(commander.isCommandEnabled(id));
            setText(commander.getMenuLabel(id, label));
        }
    }

    protected final void fireActionPerformed(ActionEvent e) {
        super.fireActionPerformed(e);
        if (action != null) action.run();
        else commander.performAction(id);
    }
}
