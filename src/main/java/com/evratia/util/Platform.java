package com.evratia.util;

/**
 * Tells on which platform the program runs.
 */
public final class Platform {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    /**
     * True on every Mac, Mac OS X included.
     */
    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isMacOSX() {
        return isMac() && OS.indexOf("x") >= 0;
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    /**
     * The program runs as an application, never as an applet.
     */
    public static boolean isApplet() {
        return false;
    }

    /**
     * The look of scroll bars on this platform, as the client property value that
     * TableScroller.styleScrollBar sets.
     */
    public static String scrollBarStyle() {
        return isMacOSX() ? "small" : "regular";
    }
}
