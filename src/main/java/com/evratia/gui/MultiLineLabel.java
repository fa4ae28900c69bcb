package com.evratia.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only text that wraps at word boundaries and looks like a label.
 */
public final class MultiLineLabel extends JTextArea {

    public MultiLineLabel(String text) {
        super(text);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFocusable(false);
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
