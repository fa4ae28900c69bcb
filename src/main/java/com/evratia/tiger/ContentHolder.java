package com.evratia.tiger;

/**
 * Holds one content object, the next member of its underspecification cycle, and can remove the
 * whole cycle as an edit of an EditSession.
 */
public interface ContentHolder {

    public abstract void setContent(Object content);

    public abstract Object getContent();

    public abstract void removeUnderspecification(EditSession session);

}
