package com.evratia.properties.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.evratia.properties.Property;

/**
 * A combo box of a property's choices. A null value selects nothing; choosing an item sets the
 * property.
 */
public final class PropertyComboBox extends JComboBox {

    final Property property;

    private Object[] choices;

    /**
     * Set while the box follows the property, so its own selection is not written back.
     */
    boolean          updating = false;

    ChangeListener   changeListener = new ChangeListener() {
        public final void stateChanged(ChangeEvent e) {
            update();
        }
    };

    public PropertyComboBox(Property property) {
        this.property = property;
        update();
        addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (!updating) {
                    updating = true;
                    try {
                        PropertyComboBox.this.property.setValue(getSelectedItem());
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
            // The model is rebuilt when the property's choices are no longer the ones shown.
            if (property.getChoices() != choices) {
                choices = property.getChoices();
                setModel(new DefaultComboBoxModel(choices));
            }
            // A DefaultComboBoxModel selects its first item; null shows no selection.
            setSelectedItem(property.getValue());
            setEnabled(property.isEnabled());
        } finally {
            updating = false;
        }
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        property.addChangeListener(changeListener);
        update();
    }

    @Override
    public final void removeNotify() {
        property.removeChangeListener(changeListener);
        super.removeNotify();
    }
}
