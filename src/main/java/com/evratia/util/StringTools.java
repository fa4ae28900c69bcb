package com.evratia.util;

/**
 * Static helpers for strings.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Escapes the characters that HTML gives a meaning to; null gives "".
     */
    public static String htmlEncode(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': result.append("&amp;"); break;
            case '<': result.append("&lt;"); break;
            case '>': result.append("&gt;"); break;
            case '"': result.append("&quot;"); break;
            default: result.append(c);
            }
        }
        return result.toString();
    }
}
