package com.evratia.tiger;

import java.util.Set;
import java.util.TreeSet;

/**
 * A word tag.
 */

public final class WordTag 
{
    private String name;
    private Set values;

    /**
     * Construct a new word tag.
     * 
     * @param name  The name of this word tag.
     */
    public WordTag(String name) 
	{
        this.name = name;
        // A TreeSet keeps the values sorted and unique, and adding null throws.
        this.values = new TreeSet();
    }

    /**
     * Return the name of this word tag.
     * 
     * @return  The name of this word tag.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Add a value to this word tag.
     * 
     * @param value The value to add to this tag.
     */
    public final void addValue(String value) {
        this.values.add(value);
    }

    /**
     * Return the set of values of this word tag.
     * 
     * @return  The set of values of this word tag.
     */
    public final Set getValues() {
        // The live set is returned, so changes made by callers affect this tag.
        return this.values;
    }
}
