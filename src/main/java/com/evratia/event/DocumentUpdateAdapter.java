package com.evratia.event;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentUpdateAdapter is an abstract implementation of 
 * javax.swing.event.DocumentListener that calls {@link #update()}
 * for every kind of document change.
 * 
 * @see javax.swing.event.DocumentListener
 */
public abstract class DocumentUpdateAdapter implements DocumentListener {

    /**
     * Called whenever the document changes.
     */
    public abstract void update();

    /**
     * Calls update, refer to javax.swing.event.DocumentListener
     * 
     * @param e the DocumentEvent
     */
    public void insertUpdate(DocumentEvent e) {
        this.update();
    }

    /**
     * Calls update, refer to javax.swing.event.DocumentListener
     * 
     * @param e the DocumentEvent
     */
    public void removeUpdate(DocumentEvent e) {
        this.update();
    }

    /**
     * Calls update, refer to javax.swing.event.DocumentListener
     * 
     * @param e the DocumentEvent
     */
    public void changedUpdate(DocumentEvent e) {
        this.update();
    }

}
