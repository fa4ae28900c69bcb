package com.evratia.gui.border;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

/**
 * A titled frame around a group of controls, with room inside.
 */
public final class GroupBorder extends CompoundBorder {

    public GroupBorder(String title) {
        super(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(3, 6, 6, 6));
    }
}
