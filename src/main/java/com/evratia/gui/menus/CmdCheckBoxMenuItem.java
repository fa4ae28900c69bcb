package com.evratia.gui.menus;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Check-box item whose checked state is its commander's isCommandEnabled answer. It stays enabled,
 * so a state that is off can be switched on again.
 */
public final class CmdCheckBoxMenuItem extends JCheckBoxMenuItem {
    private final String        label;
    private final int           id;
    private final MenuCommander commander;

    public CmdCheckBoxMenuItem(String label, int id, KeyStroke accelerator, MenuCommander commander) {
        super(label);
        this.label = label;
        this.id = id;
        this.commander = commander;
        setAccelerator(accelerator);
    }

    final void update() {
        setSelected(commander.isCommandEnabled(id));
        setText(commander.getMenuLabel(id, label));
    }

    protected final void fireActionPerformed(ActionEvent e) {
        super.fireActionPerformed(e);
        commander.performAction(id);
    }
}
