package com.evratia.mac;

import java.io.File;

/**
 * The program's answers to the application events of the Mac: quit and about go to the
 * instance, the other events to the static methods, which handle nothing: the program opens
 * and prints no file that the Finder hands it.
 */
public abstract class ApplicationHandler {

    /** Whether the application menu shows an About item. */
    final boolean showAbout;
    /** Whether the application menu shows a Preferences item. */
    final boolean showPreferences;

    protected ApplicationHandler(boolean showAbout, boolean showPreferences) {
        this.showAbout = showAbout;
        this.showPreferences = showPreferences;
    }

    /**
     * Handles a quit request; true when it was handled.
     */
    public abstract boolean handleQuit();

    /**
     * Handles a request for the About box; true when it was handled.
     */
    public abstract boolean handleAbout();

    static boolean handleOpenApplication() {
        return false;
    }

    static boolean handleReopenApplication() {
        return false;
    }

    static boolean handlePreferences() {
        return false;
    }

    static boolean handleOpenFile(File file) {
        return false;
    }

    static boolean handlePrintFile(File file) {
        return false;
    }
}
