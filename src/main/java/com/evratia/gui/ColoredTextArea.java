package com.evratia.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A read-only text whose parts may have colours of their own. Text may be appended from any
 * thread; it is shown in order, and the view follows the end.
 */
public final class ColoredTextArea extends JTextPane {

    private final int rows;

    /**
     * @param rows the preferred height in lines, or 0 to leave it to the layout
     */
    public ColoredTextArea(int rows) {
        this.rows = rows;
        setEditable(false);
    }

    public void append(String text) {
        append(text, null);
    }

    /**
     * Appends text in color, or in the default colour when color is null.
     */
    public synchronized void append(String text, Color color) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        if (color != null) {
            StyleConstants.setForeground(attributes, color);
        }
        // Inserting into the document is thread safe; moving the caret is done on the event
        // thread.
        final StyledDocument doc = getStyledDocument();
        try {
            doc.insertString(doc.getLength(), text, attributes);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e.toString());
        }
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                setCaretPosition(doc.getLength());
            }
        });
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        if (rows > 0) {
            size.height = rows * getFontMetrics(getFont()).getHeight();
        }
        return size;
    }
}
