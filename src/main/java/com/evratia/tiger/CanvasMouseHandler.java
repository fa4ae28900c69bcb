/*
 * Interprets presses, drags and releases on the sentence canvas, sharing drag and selection state
 * held on the SentenceView with ElementDragHandler. A press picks the mode: a popup trigger opens
 * a menu for the element or node shape under the pointer, Alt starts hand-scrolling, and a left
 * press selects and may pick up a FrameElement for dragging. mouseDragged then scrolls the
 * viewport and tracks a drop target, and mouseReleased attaches the dragged element to that target
 * through the edit session and clears the drag state.
 */
package com.evratia.tiger;

import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdMenu;
import com.evratia.gui.menus.CmdMenuItem;
import com.evratia.gui.menus.CmdPopupMenu;
import com.evratia.corpus.Settings;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

/**
 * Event listeners and pop-up menus for the background.
 */
final class CanvasMouseHandler extends MouseInputAdapter {

  final SentenceView outer;
  private final EditSession editSession;
  /**
   * Content point under the pointer at an Alt press (view position plus pointer); non-null only
   * during Alt hand-scrolling.
   */
  private Point scrollOrigin = null;
  /**
   * True only while a FrameElement picked up by a left press is dragged; turns on edge scrolling
   * in mouseDragged.
   */
  private boolean scrolling = false;
  JViewport viewport;

  CanvasMouseHandler(SentenceView outer, EditSession editSession) {
    this.outer = outer;
    this.editSession = editSession;
  }


  //
  // Event handling
  //

  public synchronized final void mousePressed(MouseEvent e) {
    // The viewport is cached for mouseDragged, which does nothing until a press has stored one.
    viewport = outer.getViewport();
    if (viewport == null) return;

    scrollOrigin = null;
    scrolling = false;

    Point pos = e.getPoint();
    Rectangle viewRect = TableScroller.getViewRect(e.getComponent(), viewport);
    // pos is shifted by the origin of the rectangle TableScroller.getViewRect returns; in this
    // method only the Alt branch uses it.
    pos.translate(viewRect.x, viewRect.y);



    // Any press ends the node highlight and hand cursor set by a double-click in
    // ElementDragHandler.mouseClicked.
    if (outer.editingNode != null) {
      outer.editingNode.setHighlighted(false);
      outer.editingNode = null;
      outer.setCursor(Cursor.getDefaultCursor());
    }

    // If there's an element under the mouse we get that element, indicating that the 
    // mouse click identifies the element - otherwise the variable remains null
    // and the click is on the background
    Object element = null;
    if (TableScroller.isPopupTrigger(e)) {
      if ((element = outer.elementAt(e.getX(), e.getY())) != null) {
        // An element already in a multi-selection keeps the whole selection for the menu;
        // otherwise the selection becomes just this element.
        if (!outer.selection.contains(element)) {
          outer.selection.clear();
          outer.selection.add(element);
        }
        outer.repaint();
        outer.refreshSelection();

        CmdMenu menu = new CmdMenu("", -2, outer);
        menu.addItem("Delete", 206);

        if (element instanceof FrameElement || element instanceof FrameNode) {
          // A FrameNode is handled through its target FrameElement; an unnamed FrameElement gets
          // target flags instead of element flags.
          final FrameElement feElement = element instanceof FrameNode ? ((FrameNode)element).getTarget() : (FrameElement)element;
          List flags = new Vector(feElement.getName() == null ? outer.document.getTargetFlags() : outer.document.getFeFlags());
          final Object clicked = element;
          menu.add(new CmdMenuItem("Debug", new Runnable() { public void run() { 
            FrameElement debugElement = (FrameElement)clicked;
            System.out.println("Element: " + debugElement.getName());
            for (Iterator i = debugElement.edgeIterator(); i.hasNext(); ) {
              GraphNode node = ((Edge)i.next()).getTarget();
              System.out.println("Node: " + node.getAttribute("name"));
              System.out.println("ID: " + node.getName());
            }
          } }));
          // Defined flags go into a submenu; with none, an element that has values still gets its
          // items added straight to the menu from the empty list.
          if (flags.size() > 0) {
            CmdMenu flags_menu = menu.addSubMenu(feElement.getName() == null ? "Target Flags" : "Element Flags");
            SentenceView.addFlagItems(editSession, outer.document, outer, flags_menu, flags, feElement);
          } else if (feElement.hasValues()) {
            SentenceView.addFlagItems(editSession, outer.document, outer, menu, flags, feElement);
          }
        }

        menu.updateMenus();
        menu.getPopupMenu().show(outer, e.getX(), e.getY());
        return;
      }

      // if the right mouse button is pressed it's possible that
      // a node shape contains the x,y coordinates so we have
      // to look if there's a node
      FlagHolder node = null;
      // Stops at the first shape in key order that contains the point, and treats every key that
      // is not a FrameNode as a FrameElement when choosing frame, target or element flags.
      for (Iterator it = outer.nodeShapes.keySet().iterator(); it.hasNext() && node == null;) {
        FlagHolder h = (FlagHolder)it.next();
        if(((Shape)outer.nodeShapes.get(h)).contains(e.getX(), e.getY())) {
          node = h; 
        }
      }
      if(node != null) {
        final FlagHolder selected = node;
        final Collection flags = node instanceof FrameNode
                                 ? outer.document.getFrameFlags()
                                 : ((FrameElement)selected).getName() == null 
                                   ? outer.document.getTargetFlags() 
                                   : outer.document.getFeFlags();	  
        CmdPopupMenu popup = new CmdPopupMenu(outer);
        JMenuItem flag_item = new JMenuItem(outer.document.isReadOnly() ? "View Flags" : "Edit Flags");
        flag_item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            new FlagsDialog(outer, flags, selected, !outer.document.isReadOnly()).setVisible(true);
          }
        });
        popup.add(flag_item);
        popup.show(outer, e.getX(), e.getY());
        return;
      } 
      
    } else if (e.isAltDown()) {
      // mouseDragged subtracts the later pointer point from this, e.g. view (100,50) and press at
      // (20,30) give (120,80), and dragging to (10,30) sets the view to (110,50), so the content
      // follows the pointer.
      scrollOrigin = viewport.getViewPosition();
      scrollOrigin.translate(pos.x, pos.y);
      return;
      
    } else {
      // Left button alone or with Shift; any other modifier makes the press do nothing.
      if ((e.getModifiers() & ~InputEvent.SHIFT_MASK) == InputEvent.BUTTON1_MASK) {

        element = outer.elementAt(e.getX(), e.getY());
        if (element == null) {

          // A background click clears the selection unless Shift is down, and moves focus to the
          // nearest enclosing JScrollPane, if any.
          if (!e.isShiftDown()) outer.selection.clear();
          // give focus to scrollpane
          Container parent = outer.getParent();
          while (parent != null) {
            if (parent instanceof JScrollPane) break;
            parent = parent.getParent();
          }
          if (parent instanceof JScrollPane) parent.requestFocus();
        } else {
          if (e.isShiftDown()) {
            // Shift-click adjusts an existing selection
            if (outer.selection.contains(element)) {
              outer.selection.remove(element);
            } else {
              outer.selection.add(element);
            }
          } else {
            // Otherwise, if there's an element under the mouse, it's the
            // one we are dragging
            outer.draggedElement = null;
            outer.pressed = null;
            if (!outer.document.isReadOnly()) {
              // Only writable documents allow dragging; the first FrameElement shape in key order
              // containing the point becomes both draggedElement and pressed.
              for (Iterator it = outer.elementShapes.keySet().iterator(); it.hasNext() && outer.draggedElement == null;) {
                Object e2 = it.next();
                if(e2 instanceof FrameElement) {
                  FrameElement fe = (FrameElement)e2;
                  if(((Shape)outer.elementShapes.get(fe)).contains(e.getX(), e.getY())) {
                    outer.draggedElement = fe;
                    outer.pressed = fe;
                  }
                }
              }
            }
            
            // An already-selected element keeps the existing selection, so a multi-selection
            // survives the start of a drag.
            if (!outer.selection.contains(element)) {
              outer.selection.clear();
              outer.selection.add(element);
            }

            if (outer.draggedElement != null) {
              // Scrolling should only occur when we drag an element!
              scrolling = true;
              outer.dragging = true;
              outer.repaint();
            }
          }
        }
        outer.repaint();
        outer.refreshSelection();
      }
    }
  }

  public synchronized final void mouseDragged(MouseEvent e) {
    if (viewport == null) return;

    Point pos = e.getPoint();
    Rectangle viewRect = TableScroller.getViewRect(e.getComponent(), viewport);
    pos.translate(viewRect.x, viewRect.y);

    //
    // Scrolling by dragging the mouse has two different modes:
    //
    // 1. If the ALT key is down, the view is scrolled along with the
    // mouse no matter where the cursor is.
    //
    // 2. If an element is being dragged, the view is only scrolled
    // when mouse is outside the window.
    //

    if (scrollOrigin != null) {
      Dimension extent = viewport.getExtentSize();
      pos.x = scrollOrigin.x - pos.x;
      pos.y = scrollOrigin.y - pos.y;

      // Clamps to 0 .. canvas size minus extent; a canvas smaller than the extent makes min
      // negative and max pins it to 0.
      pos.x = Math.max(0, Math.min(pos.x, outer.getWidth() - extent.width));
      pos.y = Math.max(0, Math.min(pos.y, outer.getHeight() - extent.height));

      viewport.setViewPosition(pos);
    } else if (scrolling) {
      Dimension extent = viewport.getExtentSize();

      int dx = 0, dy = 0;
      // dx and dy are how far the point lies outside the extent, e.g. extent width 400 and pos.x
      // 430 give dx 30, scrolling 30 right; inside it nothing scrolls.
      if (pos.x < 0) {
        dx = pos.x;
      } else if (pos.x > extent.width) {
        dx = pos.x - extent.width;
      }
      if (pos.y < 0) {
        dy = pos.y;
      } else if (pos.y > extent.height) {
        dy = pos.y - extent.height;
      }

      if (dx != 0 || dy != 0) {
        pos = viewport.getViewPosition();
        pos.translate(dx, dy);
        pos.x = Math.max(0, Math.min(pos.x, outer.getWidth() - extent.width));
        pos.y = Math.max(0, Math.min(pos.y, outer.getHeight() - extent.height));
        viewport.setViewPosition(pos);
      }
    }

    if (outer.draggedElement != null) {

      outer.dragPoint = new Point(e.getX(), e.getY());
      // the drag could end over a node; also, the dragged item itself could be a node
      NodeView nodeView = outer.nodeViewAt(outer.dragPoint);
      GraphNode node = null;
      if (nodeView != null) {
        node = nodeView.getNode();
        if (node != null) {
          // Rejects a FrameNode when semantic children are disabled, and any node the dragged
          // element already targets, so no second edge to it is offered.
          if (node instanceof FrameNode && !Settings.isAllowSemanticChildren())
            node = null;
          for (Iterator it = outer.draggedElement.targetIterator(); it.hasNext() && node != null;)
            if (it.next() == node)
              node = null;
        }
      }

      // Highlights are swapped only when the target changes, so showSelected follows dropTarget.
      if (outer.dropTarget != node) {
        if (outer.dropTarget != null) {
          outer.dropTarget.showSelected(false);
        }
        outer.dropTarget = node;
        if (outer.dropTarget != null) {
          outer.dropTarget.showSelected(true);
        }
      }

      // Over a valid target the element stays put; otherwise it follows the pointer.
      if (outer.dropTarget == null) {
        outer.moveTo(outer.draggedElement, e.getX(), e.getY());
      }
      outer.repaint();
    }
  }


  public synchronized final void mouseReleased(MouseEvent e) {
    scrollOrigin = null;
    scrolling = false;

    boolean changed = false;
    if (outer.draggedElement != null) {
      if (outer.dropTarget != null) {
        // An edge is added only if canAttach accepts the element's frame and target; the highlight
        // is cleared either way.
        if (outer.canAttach(outer.draggedElement.getFrame(), outer.dropTarget)) {
          outer.draggedElement.addEdge(outer.dropTarget, editSession);
          outer.listener.addSentence(outer.dropTarget.getElement());
          changed = true;
        }
        outer.dropTarget.showSelected(false);
      }
      outer.dropTarget = null;
      outer.draggedElement = null;
      outer.dragPoint = null;
      outer.pressed = null;
      outer.dragging = false;
      // A full refresh runs only when an edge was added; otherwise a repaint suffices.
      if (changed) outer.refresh();
      else outer.repaint();
    }
  }

}
