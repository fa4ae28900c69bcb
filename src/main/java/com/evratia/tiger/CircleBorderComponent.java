/*
 * Draws a syntax category node as a labelled node view on a light grey colour, with a tooltip
 * taken from the schema's "cat" annotation description when that annotation exists. When round
 * syntax nodes are enabled in the settings, the label is made transparent and gets an oval outline
 * in its foreground colour. paintComponent then fills the same oval with the label background
 * before the normal painting runs, so the text is drawn on top of the filled shape.
 */
package com.evratia.tiger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;

import com.evratia.corpus.Settings;

/**
 * A circle border with text label.
 */

public final class CircleBorderComponent extends NodeView {

  public CircleBorderComponent(CategoryNode synNode, CorpusDocument schema) {
    super(synNode, synNode.getCategory(), new Color(200, 200, 200));
    if (schema.getAnnotation("cat") != null) {
      setToolTipText(schema.getAnnotation("cat").getDescription(synNode.getCategory()));
    }
  }

  protected final void styleComponent(JComponent comp) {
    super.styleComponent(comp);
    if (Settings.isRoundSyntaxNodes()) {
      comp.setOpaque(false);
      comp.setBorder(new Border() {
        public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
          // The previous colour is restored so that later painting with the same Graphics object
          // is not tinted by the outline colour.
          Color temp = g.getColor();
          g.setColor(c.getForeground());
          // One is taken off the width and height so the right and bottom edges of the oval fall
          // inside the painted area.
          g.drawOval(x, y, width - 1, height - 1);
          g.setColor(temp);
        }

        public final Insets getBorderInsets(Component c) {
          return new Insets(2, 2, 2, 2);
        }

        public final boolean isBorderOpaque() {
          if (Settings.isRoundSyntaxNodes()) {
            return false;
          } else {
            return true;
          }
        }
      });
    }
  }

  protected final void paintComponent(Graphics g) {
    if (Settings.isRoundSyntaxNodes()) {
      g.setColor(label.getBackground());
      g.fillOval(label.getX(), label.getY(), label.getWidth(), label.getHeight());
    }
    super.paintComponent(g);
  }
}
