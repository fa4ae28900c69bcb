package com.evratia.tiger;

/**
 * Holds one content object and can be attached to an EditSession.
 */
public interface ContentHolder {

    public abstract void setContent(Object content);

    public abstract Object getContent();

    public abstract void attachUndoManager(EditSession undo);

}
