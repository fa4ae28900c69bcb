package com.evratia.gui;

import java.awt.Window;

/**
 * Places freshly packed windows on the screen.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * Centres window over reference, or on the screen when reference is null, keeping it on the
     * screen.
     */
    public static void positionWindow(Window window, Window reference) {
        window.setLocationRelativeTo(reference);
    }

    /**
     * Places window by mode; the only mode, 0, centres it over its owner.
     */
    public static void placeWindow(Window window, int mode) {
        positionWindow(window, window.getOwner());
    }
}
