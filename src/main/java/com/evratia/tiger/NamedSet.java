/*
 * A named collection of distinct strings. It is filled directly, or from the String values of
 * FlagValues, can be copied while the original is recorded against the copy, and sorts by name.
 */
package com.evratia.tiger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class NamedSet implements Comparable {
   String name;
   /**
    * Backed by a HashSet, so adding the same string twice keeps one copy and the order is not
    * fixed.
    */
   Collection values;

   public NamedSet(String name) {
      this.name = name;
      this.values = new HashSet();
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void addValue(String value) {
      this.values.add(value);
   }

   /**
    * Replaces the contents instead of merging them with what is already there.
    */
   public final void updateFrom(FlagValues col) {
      this.clearValues();
      this.addValuesFrom(col);
   }

   public final void clearValues() {
      this.values.clear();
   }

   public final void addValuesFrom(FlagValues col) {
      Iterator it = col.getValues().iterator();

      while(it.hasNext()) {
         SourcedValue value = (SourcedValue)it.next();
         // Values that are not Strings are skipped silently.
         if (value.value instanceof String) {
            this.addValue((String)value.value);
         }
      }

   }

   public final Collection getValues() {
      // Returns the live collection, so changes made by callers change this set.
      return this.values;
   }

   public final NamedSet copy(Map map) {
      NamedSet copy = new NamedSet(this.getName());
      Iterator it = this.getValues().iterator();

      while(it.hasNext()) {
         copy.addValue((String)it.next());
      }

      // Maps the original to its copy, so callers can later find the copy that belongs to each
      // original.
      map.put(this, copy);
      return copy;
   }

   /**
    * Orders by name alone, so two sets with the same name compare as equal. Passing anything that
    * is not a NamedSet throws IllegalArgumentException.
    */
   public final int compareTo(Object o) {
      if (!(o instanceof NamedSet)) {
         throw new IllegalArgumentException();
      } else {
         return this.getName().compareTo(((NamedSet)o).getName());
      }
   }

   public final String toString() {
      return this.getName();
   }
}
