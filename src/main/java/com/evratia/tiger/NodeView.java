/*
 * Swing component that shows one GraphNode as a coloured, centred label. The constructor picks the
 * colour from the node's state and settings, and registers a listener on the node. That listener
 * passes each node property change on to this view's own listeners and updates the label for
 * selection changes. detach() removes the listener from the node.
 */
package com.evratia.tiger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.evratia.gui.TableScroller;
import com.evratia.gui.border.CellBorder;
import com.evratia.corpus.Settings;

public class NodeView extends JComponent {
   protected JLabel label;
   private boolean dimmed;
   private GraphNode node;
   private Vector listeners;
   PropertyChangeListener modelListener;

   public NodeView(GraphNode node, String name, Color color) {
      this(node, name, color, false);
   }

   public NodeView(GraphNode node, String name, Color color, boolean dimmed) {
      this.listeners = new Vector();
      this.modelListener = new PropertyChangeListener() {
         public final void propertyChange(PropertyChangeEvent evt) {
            NodeView.this.fireChange(evt);
            NodeView.this.updateSelection(evt);
         }
      };
      this.label = new JLabel(name, SwingConstants.CENTER);
      this.dimmed = dimmed;
      Font font = TableScroller.getDefaultFont();
      this.label.setFont(new Font(font.getName(), Font.PLAIN, Settings.getFontSize()));
      this.styleComponent(this.label);
      // A selected node takes the "variable" colour when it has a variable name and the "match"
      // colour when it does not.
      if (node.isSelected()) {
         color = Settings.getNodeColor(node.getVariableName() != null ? "variable" : "match");
      }

      // A non-zero kind overrides both the given colour and the selection colour.
      if (node.getKind() != 0) {
         color = Settings.getColorSource(node.getKind());
      }

      if (dimmed) {
         // Lighten the colour by blending it four fifths of the way towards white.
         color = new Color(color.getRed() + (255 - color.getRed()) * 4 / 5, color.getGreen() + (255 - color.getGreen()) * 4 / 5, color.getBlue() + (255 - color.getBlue()) * 4 / 5);
         this.setForeground(Color.lightGray);
         this.label.setForeground(this.getForeground());
      }

      this.label.setBackground(color);
      // The component's background holds the base colour, and the label reverts to it when
      // highlighting or selection ends.
      this.setBackground(color);
      this.node = node;
      // The node holds a reference to this listener until detach() is called.
      node.addChangeListener(this.modelListener);
      this.setLayout(new BorderLayout());
      this.add(this.label, BorderLayout.CENTER);
      this.setSize(this.getPreferredSize());
   }

   protected void styleComponent(JComponent c) {
      c.setOpaque(true);
      c.setBorder(new CellBorder());
   }

   public boolean isOpaque() {
      return true;
   }

   public final boolean isDimmed() {
      return this.dimmed;
   }

   public final GraphNode getNode() {
      return this.node;
   }

   public final void detach() {
      this.node.removeChangeListener(this.modelListener);
   }

   /**
    * Marks the view in the highlight colour, or shows it as before.
    */
   public void setHighlighted(boolean highlighted) {
      // Turning the highlight off restores the base colour, even if the label was showing
      // selection blue.
      this.label.setBackground(highlighted ? Settings.getHiliteColor() : this.getBackground());
   }

   public final void addListener(PropertyChangeListener l) {
      this.listeners.add(l);
   }

   public final void removeListener(PropertyChangeListener l) {
      this.listeners.remove(l);
   }

   public final void updateSelection(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("selected")) {
         // Selection shows blue, and latent selection shows the highlight colour. Other properties
         // leave the label unchanged.
         this.label.setBackground(this.node.isSelectedProperty() ? Color.blue : this.getBackground());
      } else if (evt.getPropertyName().equals("latentSelected")) {
         this.label.setBackground(this.node.isLatentSelected() ? Settings.getHiliteColor() : this.getBackground());
      }

   }

   public final void fireChange(PropertyChangeEvent evt) {
      // Iterating over a copy lets listeners add or remove listeners during dispatch without
      // disturbing the loop.
      Vector list = (Vector)this.listeners.clone();
      Iterator it = list.iterator();

      while(it.hasNext()) {
         ((PropertyChangeListener)it.next()).propertyChange(evt);
      }

   }

   public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      // Adds 4 pixels of width with a minimum of 20. A width of 10 becomes 20, and a width of 30
      // becomes 34.
      d.width = Math.max(d.width + 4, 20);
      return d;
   }
}
