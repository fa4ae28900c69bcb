package com.evratia.tiger;

/**
 * Common view of a graph node: kind, data element, label and change listeners.
 */
public interface NodeLike {
   int getKind();

   NodeData getElement();

   void addChangeListener(ChangeListener2 var1);

   void removeChangeListener(ChangeListener2 var1);

   String getLabel();
}
