/*
 * Wraps a component for a scroll pane so that it stretches to fill a larger viewport and keeps its
 * preferred size, with scrolling, in a smaller one.
 */
package com.evratia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Puts a component into a scroll pane so that it fills the viewport when it is smaller and
 * scrolls when it is larger.
 */
public final class ScrollableWrapper extends JPanel implements Scrollable {

    public ScrollableWrapper(Component view) {
        super(new BorderLayout());
        add(view, BorderLayout.CENTER);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block scroll moves one full visible page.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth() {
        Container parent = getParent();
        // Tracking the width stretches the view; a 500-wide viewport with a 300-wide preferred
        // size tracks it, while a 200-wide one does not and scrolls.
        return parent != null && parent.getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
        Container parent = getParent();
        return parent != null && parent.getHeight() > getPreferredSize().height;
    }
}
