/*
 * Frames a cell with a one-pixel black rectangle and reserves 2 pixels above and below and 3 at
 * each side.
 */
package com.evratia.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A thin black frame around a cell, with a little room inside.
 */
public final class CellBorder extends AbstractBorder {

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color color = g.getColor();
        g.setColor(Color.black);
        // drawRect spans width + 1 pixels, so subtracting 1 keeps the line within the cell.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(color);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(2, 3, 2, 3);
        return insets;
    }
}
