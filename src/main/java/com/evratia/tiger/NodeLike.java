package com.evratia.tiger;

/**
 * Common view of a graph node: kind, data element, label, and undoable accepting and deleting.
 */
public interface NodeLike {
   int getKind();

   AnnotatedUnit getElement();

   void accept(EditSession session);

   void delete(EditSession session);

   String getLabel();
}
