/*
 * Holds one row of the frame editor's element table: the frame element it came from, or null for
 * an entry added in the editor, plus an editable name and optional flag; entries sort by name.
 */
package com.evratia.corpus;

final class ElementEntry implements Comparable
{
    FrameElement element;
    String       name;
    boolean      optional;

    public ElementEntry(FrameElement element, boolean optional)
    {
        this(element, element.getName(), optional);
    }

    public ElementEntry(String name, boolean optional)
    {
        this(null, name, optional);
    }

    private ElementEntry(FrameElement element, String name, boolean optional)
    {
        this.element  = element;
        this.name     = name;
        this.optional = optional;
    }

    private int compareByName(ElementEntry o)
    {
        return name.compareTo(o.name);
    }

    public final int compareTo(Object o)
    {
        return compareByName((ElementEntry) o);
    }
}
