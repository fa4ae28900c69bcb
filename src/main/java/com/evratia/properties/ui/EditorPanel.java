package com.evratia.properties.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The panel that holds a property's label and editor; enabling it enables both.
 */
public final class EditorPanel extends JPanel {

    public EditorPanel(LayoutManager layout) {
        super(layout);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(enabled);
        }
    }
}
