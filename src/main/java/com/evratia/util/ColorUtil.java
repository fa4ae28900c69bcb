package com.evratia.util;

import java.awt.Color;

/**
 * Static helpers for colors.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Encodes a color as "#rrggbb", the form that Color.decode reads back.
     */
    public static String encode(Color color) {
        return String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }
}
