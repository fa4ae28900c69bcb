package com.evratia.tiger;

import java.util.Collection;

/**
 * A frame, target or frame element that holds the values of its flags, one FeAssignment for each
 * flag (NamedSet).
 */
public interface FlagHolder
{
    public void setEntry(NamedSet flag, FeAssignment value);
    public FeAssignment getEntry(NamedSet flag);
    public void clearEntries();
    public Collection getFlags();
    public AnnotatedUnit getElement();
}
