/*
 * A Swing label showing an edge's name in a white, black-bordered box. The tooltip is that name's
 * description from the edge-label map, and the font is one size below the configured size.
 */
package com.evratia.tiger;

import com.evratia.gui.TableScroller;
import com.evratia.corpus.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class NodeLabel extends JLabel {
    public NodeLabel(Edge e, Map edgeLabels) {
        super(e.getName(), SwingConstants.CENTER);
        this.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        this.setOpaque(true);
        this.setBackground(Color.white);
        this.setToolTipText((String)edgeLabels.get(e.getName()));
        this.setFont(new Font(TableScroller.getDefaultFont().getName(), Font.PLAIN, Settings.getFontSize() - 1));
        this.setSize(this.getPreferredSize());
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Adds 2 to the width with a minimum of 24. A natural width of 10 becomes 24, and 30
        // becomes 32.
        d.width = Math.max(d.width + 2, 24);
        return d;
    }
}
