package com.evratia.gui;

/**
 * Receives the commands of CommandButtons and similar controls.
 */
public interface ActionHandler {

    /**
     * Carries out command; returns false if this handler does not know it.
     */
    boolean handleAction(int command);
}
