package com.evratia.tiger;

import javax.swing.event.MouseInputListener;

/**
 * Registers the mouse listener on child components as they are added
 * and removes it when they are removed.
 */
final class ChildMouseListener implements java.awt.event.ContainerListener {
  final SentenceView outer;
  MouseInputListener mouseListener;



  /**
   * One mouse handler is shared by all children, so componentRemoved detaches the same instance
   * that componentAdded attached.
   */
  ChildMouseListener(SentenceView outer, EditSession editSession) {
    this.outer = outer;
    this.mouseListener = new SelectionMouseHandler(this, editSession);
  }
  

  
  // event handling
  
  public void componentAdded(java.awt.event.ContainerEvent e) {
    // NodeView children also send property changes to outer.
    if(e.getChild() instanceof NodeView) {
      ((NodeView)e.getChild()).addListener(outer);
    }
    e.getChild().addMouseListener(mouseListener);
    e.getChild().addMouseMotionListener(mouseListener);
  }


  public void componentRemoved(java.awt.event.ContainerEvent e) {
    if(e.getChild() instanceof NodeView) {
      ((NodeView)e.getChild()).removeListener(outer);
    }
    e.getChild().removeMouseListener(mouseListener);
    e.getChild().removeMouseMotionListener(mouseListener);
  }
  
}
