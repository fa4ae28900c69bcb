/*
 * Drives one node widget tied to a FrameElement: a popup trigger opens its element-flag menu, a
 * double-click highlights it for editing, and an unmodified left press starts a drag that moves
 * the widget with the pointer. During the drag the node under the pointer becomes
 * outer.dropTarget; mouseReleased finishes outer.dragCommand, attaches the element to that target
 * when canAttach allows, then selects the widget's node or refreshes. dragOrigin and dragged carry
 * the drag from press to release.
 */
package com.evratia.tiger;

import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdMenu;
import com.evratia.corpus.Settings;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.event.MouseInputAdapter;

/**
 * Handles mouse events on a node widget: the flag pop-up menu,
 * double-click highlighting and dragging the widget onto a node.
 */
final class ElementDragHandler extends MouseInputAdapter {

  final SentenceView outer;
  private final FrameElement element;
  private final NodeView widget;
  /**
   * Pointer position in widget coordinates at the press; null when the press did not start a drag.
   */
  Point dragOrigin;
  boolean dragged;

  ElementDragHandler(SentenceView outer, FrameElement element, NodeView widget) {
    this.outer = outer;
    this.element = element;
    this.widget = widget;
  }


  //
  // Event handling
  //

  public final void mousePressed(MouseEvent e) {
    outer.selection.clear();
    dragOrigin = null;
    dragged = false;

    if (TableScroller.isPopupTrigger(e)) {
      CmdMenu menu = new CmdMenu("", -2,
          new ElementWidgetMenuAction(this));

      List flags = new Vector(outer.document.getFeFlags());
      if (flags.size() > 0) {
        CmdMenu flags_menu = menu.addSubMenu("Element Flags");
        SentenceView.addFlagItems(outer.editSession, outer.document, outer, flags_menu, flags, element);
      } else if (element.hasValues()) {
        SentenceView.addFlagItems(outer.editSession, outer.document, outer, menu, flags, element);
      }
      menu.updateMenus();
      menu.getPopupMenu().show(widget, e.getX(), e.getY());
    } else {
      // Only an unmodified left press starts a drag; Shift, Alt or other buttons do not.
      if (!e.isAltDown() && e.getModifiers() == InputEvent.BUTTON1_MASK) {
        dragOrigin = e.getPoint();
        widget.getLocation();
        outer.beginDrag(widget);
      }
    }
  }

 

  public final void mouseClicked(MouseEvent e) {
    if (!TableScroller.isPopupTrigger(e) &&
        (!e.isAltDown() && e.getModifiers() == InputEvent.BUTTON1_MASK)) {
      if (e.getClickCount() == 2) {
        outer.editingNode = widget;
        widget.setHighlighted(true);
        outer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
    }
  }


  public final void mouseDragged(MouseEvent ev) {
    if (dragOrigin != null) {
      dragged = true;
      outer.dragging = true;
      // Event points are relative to the widget, so moving it by dx, dy puts the pointer back at
      // dragOrigin inside it, e.g. grabbed at (5,5) and dragged to (8,5), the widget moves 3
      // right.
      int dx = ev.getX() - dragOrigin.x;
      int dy = ev.getY() - dragOrigin.y;
      if (dx != 0 || dy != 0) {
        widget.setLocation(widget.getX() + dx, widget.getY() + dy);

        // check if the drag ends over a node
        int x = widget.getX() + dragOrigin.x;
        int y = widget.getY() + dragOrigin.y;
        NodeView view = outer.nodeViewAt(new Point(x, y));
        GraphNode node = null;
        if (view != null) {
          node = view.getNode();
          if (node instanceof FrameNode && !Settings.isAllowSemanticChildren())
            node = null;
        }

        if (outer.dropTarget != node) {
          if (outer.dropTarget != null) {
            outer.dropTarget.showSelected(false);
          }
          outer.dropTarget = node;
          if (outer.dropTarget != null) {
            outer.dropTarget.showSelected(true);
          }
        }

        outer.moveTo(widget, x, y);
        outer.repaint();
      }
    }
  }


  public final void mouseReleased(MouseEvent e) {
    outer.dragging = false;

    // A press and release without movement only resets outer.dragging.
    if (dragOrigin != null && dragged) {
      dragged = false;
      if (outer.dragCommand != null) {
        outer.dragCommand.finish();
      }
      if (outer.dropTarget != null) {
        if (outer.canAttach(element.getFrame(), outer.dropTarget)) {
          element.addEdge(outer.dropTarget, outer.editSession);
          outer.listener.addSentence(outer.dropTarget.getElement());
        }
        outer.dropTarget.showSelected(false);
        outer.dropTarget = null;
      }
      // The widget's node is selected only when outer.pressed is this widget and the node is not
      // already current; every other drag ends in a refresh.
      if (outer.pressed == widget && widget.getNode() != outer.current) {
        outer.pressed = null;
        outer.selectNode(widget.getNode());
      } else {
        outer.pressed = null;
        outer.refresh();
      }
    }
  }

}
