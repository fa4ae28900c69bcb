package com.evratia.tiger;

import java.util.Collection;

/**
 * Named node collections are read and replaced by their NamedSet key.
 */
public interface GraphHost
{
    public void setEntry(NamedSet name, FeAssignment value);
    public FeAssignment getEntry(NamedSet name);
    public void refresh();
    public Collection getChildren();
    public AnnotatedUnit getElement();
}
