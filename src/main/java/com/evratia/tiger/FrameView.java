/*
 * A Swing view of a frame node. When editable, a mouse listener lets the user drag the view inside
 * its parent, which brings it to the front. The same listener opens a popup menu for deleting,
 * adding frame elements, setting frame flags and accepting. A custom border shows highlight and
 * underspecification. Components registered with addComponent are made visible whenever the view
 * is placed.
 */
package com.evratia.tiger;

import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdMenu;
import com.evratia.gui.menus.CmdMenuItem;
import com.evratia.corpus.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

public final class FrameView extends NodeView {
  private Vector components;

  /**
   * Wraps adding the element in an undoable command whose undo removes it again.
   */
  static void addFrameElement(final FrameNode frameNode, final FrameElement element, EditSession session) {
    session.addEdit(new UndoableCommand("Add frame element") {
      @Override
      public final void run() {
        frameNode.addFrameElement(element);
      }

      @Override
      public final void unexecute() {
        frameNode.removeFrameElement(element);
      }
    });
  }

  @Override
  public final void setLocation(Point point) {
    // Forwards to the int version, so both overloads make the registered components visible.
    this.setLocation(point.x, point.y);
  }

  @Override
  public final void setLocation(int x, int y) {
    // Every move makes each registered component visible.
    super.setLocation(x, y);

    Iterator iterator = this.components.iterator();
    while (iterator.hasNext()) {
      JComponent component = (JComponent) iterator.next();
      component.setVisible(true);
    }
  }

  public final void addComponent(JComponent component) {
    this.components.add(component);
  }

  public FrameView(final EditSession editSession, final FrameNode frameNode, final CorpusDocument document, final SentenceView selection, boolean readOnly) {
    super(frameNode, frameNode.getFrameName(), Settings.getNodeColor("frame"), readOnly);
    this.components = new Vector();
    if (!readOnly) {
      TableScroller.addMouseInputListener(this, new MouseInputAdapter() {
        // Stays null unless the last press was a plain left press, so other drags do nothing.
        Point pressPoint;

        @Override
        public final void mouseReleased(MouseEvent event) {
        }

        private void bringToFront() {
          // Removing the view and adding it back at index 0 makes it the first child; Swing paints
          // that child last, so the view shows above its siblings.
          Container parent;
          (parent = FrameView.this.getParent()).remove(FrameView.this);
          parent.add(FrameView.this, 0);
        }

        @Override
        public final void mouseDragged(MouseEvent event) {
          if (this.pressPoint != null) {
            // The offset is measured in the view's own coordinates, and the view moves by it, so
            // the press point stays under the cursor; a press at (5,5) and a drag to (8,4) move it
            // 3 right and 1 up.
            int dx = event.getX() - this.pressPoint.x;
            int dy = event.getY() - this.pressPoint.y;
            if (dx != 0 || dy != 0) {
              Container parent = FrameView.this.getParent();
              Point location = FrameView.this.getLocation();
              location.x += dx;
              location.y += dy;

              // keep the frame inside its parent
              if (location.x < 0) {
                // Clamps to the parent: with parent width 400 and view width 100, x 350 becomes
                // 300, and a negative x becomes 0.
                location.x = 0;
              } else if (location.x + FrameView.this.getWidth() > parent.getWidth()) {
                location.x = parent.getWidth() - FrameView.this.getWidth();
              }

              if (location.y < 0) {
                location.y = 0;
              } else if (location.y + FrameView.this.getHeight() > parent.getHeight()) {
                location.y = parent.getHeight() - FrameView.this.getHeight();
              }

              // The position is stored on the node and then read back from it, so the view shows
              // whatever position the node keeps.
              frameNode.setPosition(new Point(location.x, location.y));
              FrameView.this.setLocation(frameNode.getPosition());
              FrameView.this.getParent().repaint();
            }
          }
        }

        @Override
        public final void mousePressed(MouseEvent event) {
          // Reset on every press, so a popup press or a press with modifiers cancels any drag.
          this.pressPoint = null;
          if (TableScroller.isPopupTrigger(event)) {
            CmdMenu menu = new CmdMenu("", -2, new FrameViewMenuAction(FrameView.this, document));
            menu.addItem("Delete", 206);
            Vector elements = new Vector();
            int coreCount = 0;
            // Core elements come first and are counted, so indices below coreCount are core
            // elements and the rest are non-core elements; AddElementMenuAction gets both the list
            // and this count.
            Iterator iterator = frameNode.getFrameType().coreElements();
            while (iterator.hasNext()) {
              elements.add((com.evratia.corpus.FrameElement) iterator.next());
              coreCount++;
            }

            iterator = frameNode.getFrameType().nonCoreElements();
            while (iterator.hasNext()) {
              elements.add((com.evratia.corpus.FrameElement) iterator.next());
            }

            if (elements.size() > 0) {
              // Under 12 elements, a submenu lists each one by its index, with a separator only
              // when both core and non-core elements exist; with 12 or more, a single item opens
              // AddElementItem instead.
              if (elements.size() < 12) {
                CmdMenu addMenu = new CmdMenu("Add element", -2, new AddElementMenuAction(frameNode, elements, coreCount, selection, document));

                for (int i = 0; i < coreCount; ++i) {
                  addMenu.addItem(((com.evratia.corpus.FrameElement) elements.get(i)).getName(), i);
                }

                if (coreCount > 0 && coreCount < elements.size()) {
                  addMenu.addSeparator();
                }

                for (int i = coreCount; i < elements.size(); ++i) {
                  addMenu.addItem(((com.evratia.corpus.FrameElement) elements.get(i)).getName(), i);
                }

                menu.add(addMenu);
              } else {
                menu.add(new CmdMenuItem("Add element...", 1, 0, new AddElementItem(FrameView.this, elements, frameNode, coreCount, selection, document)));
              }
            }

            // When the document defines frame flags they go in a submenu; when it defines none but
            // the node has assignments, the items go straight into the main menu with the empty
            // list.
            Vector flags = new Vector(document.getFrameFlags());
            if (flags.size() > 0) {
              CmdMenu flagMenu = menu.addSubMenu("Frame Flags");
              SentenceView.addFlagItems(editSession, document, FrameView.this.getParent(), flagMenu, flags, frameNode);
            } else if (frameNode.hasFieldAssignments()) {
              SentenceView.addFlagItems(editSession, document, FrameView.this.getParent(), menu, flags, frameNode);
            }

            // The accept items appear only when the node's kind is not 0.
            if (frameNode.getKind() != 0) {
              menu.addSeparator();
              menu.add(new CmdMenuItem("Accept", 1, 0, new AcceptFrameItem(selection, frameNode, document)));
              menu.add(new CmdMenuItem("Accept Complete Frame", 1, 0, new AcceptCompleteFrameItem(selection, frameNode, document)));
            }

            menu.updateMenus();
            menu.getPopupMenu().show(FrameView.this, event.getX(), event.getY());
            return;
          }

          // Only a press with modifiers exactly BUTTON1_MASK, Alt up, records a drag start.
          if (!event.isAltDown() && event.getModifiers() == InputEvent.BUTTON1_MASK) {
            this.pressPoint = event.getPoint();
            this.bringToFront();
          }
        }
      });
    }

    this.setAutoscrolls(true);
    this.setBorder(new Border() {
      // Sets all four insets to 3 pixels, leaving room for the lines painted below.
      private static Insets applyInsets(Insets insets) {
        insets.bottom = 3;
        insets.right = 3;
        insets.top = 3;
        insets.left = 3;
        return insets;
      }

      public final Insets getBorderInsets(Component component) {
        return applyInsets(new Insets(0, 0, 0, 0));
      }

      public final boolean isBorderOpaque() {
        return false;
      }

      public final void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        // A highlight draws two red rectangles on the outer two pixels.
        if (frameNode.isHighlighted()) {
          graphics.setColor(Color.red);
          graphics.drawRect(x, y, width - 1, height - 1);
          graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        }

        // The underspecification rectangle sits on the third pixel in, so it fits inside the
        // 3-pixel inset next to the highlight.
        if (frameNode.getContent() != null) {
          graphics.setColor(Settings.getUnderspecificationColor());
          graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        }

      }
    });
    // The size is fixed to the preferred size at construction.
    this.setSize(this.getPreferredSize());
  }
}
