package com.evratia.event;

/**
 * Implemented by objects that can be refreshed
 * through {@link #refresh() }.
 */
public interface Refreshable {
    public abstract void refresh();
}
