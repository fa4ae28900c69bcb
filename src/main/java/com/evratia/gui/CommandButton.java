package com.evratia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button that hands its command to an ActionHandler, or runs an action, when clicked.
 */
public final class CommandButton extends JButton {

    /**
     * @param label the text, or null for a button that shows only an icon
     */
    public CommandButton(final ActionHandler handler, final int command, String label) {
        super(label);
        addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                handler.handleAction(command);
            }
        });
    }

    public CommandButton(final Runnable action, String label) {
        super(label);
        addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
    }
}
