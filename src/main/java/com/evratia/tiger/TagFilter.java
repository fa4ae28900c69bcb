package com.evratia.tiger;

/**
 * 
 * An interface for classes to indicate whether a given AnnotatedUnit
 * is accepted.
 *
 */

public interface TagFilter {


  /**
   * Test whether this AnnotatedUnit is accepted.
   * 
   * @param node Instance of (subclass of) AnnotatedUnit to test.
   * @return true if the node is accepted.
   */
  public boolean accepts(AnnotatedUnit node);

}
