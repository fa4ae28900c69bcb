package com.evratia.tiger;

/**
 * Common view of a graph node: kind, data element, label and change listeners.
 */
public interface NodeLike {
   int getKind();

   AnnotatedUnit getElement();

   void addChangeListener(EditSession var1);

   void removeChangeListener(EditSession var1);

   String getLabel();
}
