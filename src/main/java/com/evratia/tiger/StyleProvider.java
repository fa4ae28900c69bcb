package com.evratia.tiger;

/**
 * Provides the element, the target and the color used for painting.
 */
interface StyleProvider {
  AnnotatedUnit getElement();
  FrameElement getTarget();
  java.awt.Color getColor();
}
