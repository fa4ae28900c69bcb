package com.evratia.util;

import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for lists.
 */
public final class ListTools {

    private ListTools() {
    }

    /**
     * Removes the elements at the given indices, which need be neither sorted nor contiguous.
     */
    public static void removeIndices(List list, int[] indices) {
        int[] sorted = (int[]) indices.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            list.remove(sorted[i]);
        }
    }
}
