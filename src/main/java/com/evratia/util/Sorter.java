package com.evratia.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts lists in place with a comparator.
 */
public class Sorter {

    private final Comparator comparator;

    public Sorter(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Sorts the list in place; equal elements keep their order.
     */
    public void sort(List list) {
        Collections.sort(list, comparator);
    }
}
