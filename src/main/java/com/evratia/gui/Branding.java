package com.evratia.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The look of the login screen: a header with the program's name and version, side images and
 * a background colour.
 */
public final class Branding {

    private Branding() {
    }

    public static JComponent createHeader(String product, String version) {
        JLabel header = new JLabel(product + " " + version, JLabel.CENTER);
        header.setFont(header.getFont().deriveFont(Font.BOLD, header.getFont().getSize2D() * 2));
        header.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        return header;
    }

    /**
     * The image beside the login fields, "left" or "right"; the program has none, so this is
     * an empty space.
     */
    public static Component createSideImage(String side) {
        return Box.createHorizontalStrut(48);
    }

    public static Color getBackgroundColor() {
        return Color.white;
    }
}
