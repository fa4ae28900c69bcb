/*
 * Shows a property's choices in a single-selection list; picking an item sets the property, and
 * property changes move the selection while the list is displayed. The updating flag separates the
 * two directions: update raises it while loading, so the selection listener does not write the
 * property's own value back.
 */
package com.evratia.properties.ui;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.evratia.properties.Property;

/**
 * A list of a property's choices; selecting one sets the property.
 */
public final class PropertyList extends JList {

    final Property property;

    /**
     * The array last shown, compared by identity, so a new array reloads the items even when its
     * contents are equal.
     */
    private Object[] choices;

    /**
     * Set while the list follows the property, so its own selection is not written back.
     */
    boolean          updating = false;

    ChangeListener   changeListener = new ChangeListener() {
        public final void stateChanged(ChangeEvent e) {
            update();
        }
    };

    public PropertyList(Property property) {
        this.property = property;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        update();
        addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                // Only the final selection is written, not each step of a mouse drag.
                if (!updating && !e.getValueIsAdjusting()) {
                    updating = true;
                    try {
                        // With nothing selected getSelectedValue gives null, so clearing the
                        // selection writes null.
                        PropertyList.this.property.setValue(getSelectedValue());
                    } finally {
                        updating = false;
                    }
                }
            }
        });
    }

    void update() {
        updating = true;
        try {
            // The items are replaced when the property's choices are no longer the ones shown.
            if (property.getChoices() != choices) {
                choices = property.getChoices();
                setListData(choices);
            }
            // A value not among the choices leaves the previous selection in place; true scrolls a
            // found item into view.
            setSelectedValue(property.getValue(), true);
            if (property.getValue() == null) {
                clearSelection();
            }
            setEnabled(property.isEnabled());
        } finally {
            updating = false;
        }
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        property.addChangeListener(changeListener);
        // Refreshes here, since the property may have changed while no listener was registered.
        update();
    }

    @Override
    public final void removeNotify() {
        property.removeChangeListener(changeListener);
        super.removeNotify();
    }
}
