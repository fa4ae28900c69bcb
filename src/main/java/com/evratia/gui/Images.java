package com.evratia.gui;

import javax.swing.ImageIcon;

/**
 * Loads the program's images from the folder images beside this class.
 */
public final class Images {

    private Images() {
    }

    /**
     * Returns a new icon on every call, so that callers may tell icons apart by identity.
     */
    public static ImageIcon load(String name) {
        return new ImageIcon(Images.class.getResource("images/" + name));
    }

    public static ImageIcon loadIcon(String name) {
        return load(name);
    }
}
