package com.evratia.tiger;

import java.util.Collection;

/**
 * A frame, target or frame element that holds the values of its flags, one FlagValues for each
 * flag (NamedSet).
 */
public interface FlagHolder
{
    public void setEntry(NamedSet flag, FlagValues value);
    public FlagValues getEntry(NamedSet flag);
    public void clearEntries();
    public Collection getFlags();
    public AnnotatedUnit getElement();
}
