/*
 * Paints one text label over a box filled with the view's background, with the baseline at the
 * bottom of bounds minus the font descent, and restores the graphics color afterwards.
 */
package com.evratia.tiger;

import com.evratia.corpus.Settings;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Helper class for painting a text label over a background box.
 */
final class LabelPainter {
  final SentenceView outer;
  String text;
  Rectangle2D bounds;
  FontMetrics metrics;
  Color color;

  public LabelPainter(SentenceView outer, String text, Rectangle2D bounds, 
                      FontMetrics metrics, Color color) {
    this.outer = outer;
    this.text = text;
    this.bounds = bounds;
    this.metrics = metrics;
    this.color = color;
  }

  public void paint(Graphics2D g) {
    Color oldColor = g.getColor();

    if (Settings.isLabelsBoxed()) {
      g.setColor(outer.getBackground());
      // The box starts one pixel left of and above bounds and is one pixel wider and taller, so
      // its right and bottom edges match those of bounds.
      Rectangle2D box = new Rectangle2D.Double(bounds.getX()-1, bounds.getY()-1, 
    		                                   bounds.getWidth()+1, bounds.getHeight()+1);
      g.fill(box);
      g.setColor(color);
      g.draw(box);
      
    } else {
      g.setColor(outer.getBackground());
      g.fill(bounds);
      g.setColor(color);
    }

    g.drawString(text, (float)bounds.getX(), (float)(bounds.getY() + bounds.getHeight() - metrics.getDescent()));

    g.setColor(oldColor);
  }

}
