package com.evratia.util;

/**
 * Static helpers for arrays.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    /**
     * Tells whether the array holds an element equal to value (null matches null).
     */
    public static boolean contains(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return true;
            }
        }
        return false;
    }
}
